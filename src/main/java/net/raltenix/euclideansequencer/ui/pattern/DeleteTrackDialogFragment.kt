package net.raltenix.euclideansequencer.ui.pattern

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import app.pattern.ui.DeleteTrackClickListener
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import net.raltenix.euclideansequencer.R

/**
 * Asks before a pattern is deleted; the positive button hands the confirmation back to the
 * pattern screen.
 */
class DeleteTrackDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.delete_pattern)
            .setMessage(R.string.delete_pattern_msg)
            .setPositiveButton(android.R.string.ok, DeleteTrackClickListener(this))
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }
}
