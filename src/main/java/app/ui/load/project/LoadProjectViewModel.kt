package app.ui.load.project

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataScope
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import androidx.navigation.NavDirections
import h.a.b.livedata.ConsumableEvent
import h.a.b.livedata.EmptyLiveData
import app.sequencer.SequencerRepository
import app.ui.load.SequencerServiceViewModel
import app.ui.load.project.model.Project

class LoadProjectViewModel(application: Application): SequencerServiceViewModel(application)
{
    private val navigationEvents = MutableLiveData<ConsumableEvent<NavDirections>>()
    val navigationEvent: LiveData<ConsumableEvent<NavDirections>> = navigationEvents

    // Projects of the bound service, empty while no service is bound
    val projects: LiveData<List<Project>>

    init
    {
        // Each time the service changes, the project list restarts for the new service, and it
        // resets to empty when the service is lost.
        projects = service.switchMap()
        { service ->
            if (service != null) liveData { loadProjects(this, service.projectRepository) }
            else EmptyLiveData.create()
        }
    }

    // Loads a project into the service and navigates back to the root
    suspend fun loadProject(projectId: String)
    {
        // Get the service
        val service = this.service.value

        // Load the project
        service?.loadProjectById(projectId)

        // Navigate back to the root
        val navDirections =
            LoadProjectFragmentDirections.actionGlobalGotoRoot()
        // Wrapped in a consumable event so a re-subscribing observer does not navigate again; it
        // is posted even when no service was bound.
        navigationEvents.value = ConsumableEvent(navDirections)
    }

    // Emits the projects found in the repository
    private suspend fun loadProjects(
        projects: LiveDataScope<List<Project>>,
        repository: SequencerRepository
    )
    {
        // Get the projects
        val projectsOnDisk = repository.findAll()

        // Copy them to the list
        val projectsToShow = mutableListOf<Project>()
        for (project in projectsOnDisk)
        {
            val item =
                Project(project.identity.value, project.name)
            projectsToShow.add(item)
        }

        // Update on the main thread
        projects.emit(projectsToShow)
    }
}
