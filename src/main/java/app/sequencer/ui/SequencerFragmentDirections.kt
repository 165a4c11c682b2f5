/*
 * Navigation actions from the sequencer screen. Each is a NavDirections that pairs a destination
 * action id with a Bundle of string arguments. Callers get instances only through the companion
 * factories, because the constructor and the action classes are private.
 */
package app.sequencer.ui

import android.os.Bundle
import androidx.navigation.NavDirections
import net.raltenix.euclideansequencer.R

public class SequencerFragmentDirections private constructor() {
  private data class ActionSequenceFragmentToPatternFragment(
    public val sequenceId: String?,
    public val trackId: String?
  ) : NavDirections {
    public override val actionId: Int = R.id.action_sequenceFragment_to_patternFragment

    /**
     * A new Bundle is built on every read; null ids are stored as null values under their keys.
     */
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("sequence_id", this.sequenceId)
        result.putString("track_id", this.trackId)
        return result
      }
  }

  private data class ActionSequenceFragmentToRenameProjectDialog(
    public val currentName: String?
  ) : NavDirections {
    public override val actionId: Int = R.id.action_sequenceFragment_to_renameProjectDialog

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        // This is the same key that RenameProjectDialogFragmentArgs.fromBundle requires.
        result.putString("current_name", this.currentName)
        return result
      }
  }

  public companion object {
    public fun actionSequenceFragmentToPatternFragment(sequenceId: String?, trackId: String?):
        NavDirections = ActionSequenceFragmentToPatternFragment(sequenceId, trackId)

    public fun actionSequenceFragmentToRenameProjectDialog(currentName: String?): NavDirections =
        ActionSequenceFragmentToRenameProjectDialog(currentName)
  }
}
