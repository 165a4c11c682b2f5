/*
 * Supplies a fixed fragment whenever it is invoked as a function.
 */
package net.raltenix.euclideansequencer.ui.settings

import androidx.fragment.app.Fragment

class FragmentHolder(private val fragment: Fragment) : () -> Fragment {
    override fun invoke() = fragment
}
