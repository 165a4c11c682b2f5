/*
 * Exposes the navigation graph's global go-to-root action under this fragment's directions class,
 * for callers expecting per-fragment directions.
 */
package app.ui.load.project

import androidx.navigation.NavDirections
import net.raltenix.euclideansequencer.MainNavGraphDirections

class LoadProjectFragmentDirections
{
    companion object
    {
        fun actionGlobalGotoRoot(): NavDirections = MainNavGraphDirections.actionGlobalGotoRoot()
    }
}
