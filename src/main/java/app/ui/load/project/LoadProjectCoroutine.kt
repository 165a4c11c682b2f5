/*
 * Lets the fragment load a project through its view model's suspending loadProject.
 */
package app.ui.load.project

import net.raltenix.euclideansequencer.ui.load.LoadProjectFragment

suspend fun LoadProjectFragment.loadProjectCoroutine(projectId: String)
{
    viewModel.loadProject(projectId)
}
