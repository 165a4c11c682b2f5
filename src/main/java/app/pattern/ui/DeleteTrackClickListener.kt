/*
 * Dialog button listener that reports a confirmation to the screen beneath the dialog by writing
 * true under "confirmDeletePattern" into the previous back stack entry's saved state.
 */
package app.pattern.ui

import android.content.DialogInterface
import androidx.navigation.fragment.NavHostFragment
import net.raltenix.euclideansequencer.ui.pattern.DeleteTrackDialogFragment

class DeleteTrackClickListener(private val fragment: DeleteTrackDialogFragment) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Nothing is written when there is no previous back stack entry, and the pressed button is
        // not checked.
        NavHostFragment.findNavController(fragment).previousBackStackEntry?.savedStateHandle?.set("confirmDeletePattern", true)
    }
}
