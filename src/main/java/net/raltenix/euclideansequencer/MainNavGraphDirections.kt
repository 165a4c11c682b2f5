/*
 * Turns each global action of the main navigation graph into NavDirections that carry only the
 * action id and no arguments. The private constructor leaves the companion as the only entry
 * point.
 */
package net.raltenix.euclideansequencer

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

/**
 * The global actions of main_nav_graph.
 */
class MainNavGraphDirections private constructor() {
  companion object {
    fun actionGlobalGotoRoot(): NavDirections = ActionOnlyNavDirections(R.id.action_global_gotoRoot)

    fun actionGlobalLoadProjectFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_loadProjectFragment)

    fun actionGlobalLockedFeatureDialog(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_lockedFeatureDialog)
  }
}
