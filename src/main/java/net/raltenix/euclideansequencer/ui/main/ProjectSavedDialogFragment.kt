/*
 * Shows a Material alert dialog whose only content is the project-saved string, with no title or
 * buttons set.
 */
package net.raltenix.euclideansequencer.ui.main

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import net.raltenix.euclideansequencer.R

class ProjectSavedDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = MaterialAlertDialogBuilder(requireContext())
        builder.setMessage(R.string.project_saved)
        return builder.create()
    }
}
