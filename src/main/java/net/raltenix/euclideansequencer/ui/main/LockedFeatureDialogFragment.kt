/*
 * Builds a plain Material alert dialog with a fixed title and message about a locked feature; it
 * sets no buttons or callbacks.
 */
package net.raltenix.euclideansequencer.ui.main

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import net.raltenix.euclideansequencer.R

class LockedFeatureDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val builder = MaterialAlertDialogBuilder(requireContext())

        builder.setTitle(R.string.locked_feature_dialog_title)
        builder.setMessage(R.string.locked_feature_dialog_msg)

        return builder.create()
    }

}
