/*
 * Shows a dialog with one text field for renaming a project. The field starts with the name given
 * in the navigation arguments, and OK hands the edited text back to the screen below through its
 * saved state.
 */
package app.sequencer.ui

import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import android.widget.FrameLayout
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.findNavController
import app.binding.SearchBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import net.raltenix.euclideansequencer.R

/**
 * Edits the project name, starting from the current one; OK hands the new name back to the
 * sequence screen under "newProjectName".
 */
class RenameProjectDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Inflated with a null parent, because the dialog hosts the view through setView.
        val root = layoutInflater.inflate(R.layout.dialog_rename_project, null) as FrameLayout
        val binding = SearchBinding(root, root.findViewById<EditText>(R.id.project_name))
        // fromBundle needs arguments, and requireArguments throws if the fragment has none.
        binding.searchInput.setText(RenameProjectDialogFragmentArgs.fromBundle(requireArguments()).currentName)
        // With no previous back-stack entry, OK sets nothing. Cancel has a null listener, so it
        // only dismisses.
        return MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.rename_project)
            .setView(binding.frameLayout)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                findNavController().previousBackStackEntry?.savedStateHandle
                    ?.set("newProjectName", binding.searchInput.text.toString())
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }
}
