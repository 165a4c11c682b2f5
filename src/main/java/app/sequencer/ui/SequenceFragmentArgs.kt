/*
 * Reads the sequence id from a navigation Bundle into a typed argument object, failing fast on bad
 * input.
 */
package app.sequencer.ui

import android.os.Bundle
import androidx.navigation.NavArgs

public data class SequenceFragmentArgs(
  public val sequenceId: String
) : NavArgs {
  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): SequenceFragmentArgs {
      bundle.setClassLoader(SequenceFragmentArgs::class.java.classLoader)
      val __sequenceId : String?
      if (bundle.containsKey("sequence_id")) {
        __sequenceId = bundle.getString("sequence_id")
        // Unlike the rename dialog's argument, this key must be present and non-null; either
        // failure throws IllegalArgumentException.
        if (__sequenceId == null) {
          throw IllegalArgumentException("Argument \"sequence_id\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"sequence_id\" is missing and does not have an android:defaultValue")
      }
      return SequenceFragmentArgs(__sequenceId)
    }
  }
}
