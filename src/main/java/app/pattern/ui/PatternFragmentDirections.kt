package app.pattern.ui

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import net.raltenix.euclideansequencer.R

/**
 * The pattern screen's actions: the delete confirmation and leaving the screen.
 */
class PatternFragmentDirections private constructor() {
  companion object {
    fun actionPatternFragmentToDeletePatternDialog(): NavDirections =
        ActionOnlyNavDirections(R.id.action_patternFragment_to_deletePatternDialog)

    fun actionPatternFragmentPop(): NavDirections =
        ActionOnlyNavDirections(R.id.action_patternFragment_pop)
  }
}
