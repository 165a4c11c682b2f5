/*
 * Shows the saved projects in a list and opens one when it is tapped. The layout is bound by hand
 * into a ListBinding, the toolbar is tied to navigation, and the view model is observed: its
 * project list refills the adapter, and its navigation events go to the NavController. A tap flows
 * from the adapter's callback to the view model's loadProject in a coroutine.
 */
package net.raltenix.euclideansequencer.ui.load

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavDirections
import androidx.navigation.NavGraph
import androidx.navigation.fragment.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupWithNavController
import androidx.recyclerview.widget.RecyclerView
import app.binding.ListBinding
import h.a.b.livedata.EventObserver
import app.ui.load.project.LoadProjectViewModel
import app.ui.load.project.ProjectListAdapter
import com.google.android.material.appbar.AppBarLayout
import kotlinx.coroutines.launch
import net.raltenix.euclideansequencer.R

@Keep
class LoadProjectFragment : Fragment() {

    /**
     * Holds the views only between onCreateView and onDestroyView; it is null at other times.
     */
    private var binding: ListBinding? = null

    val viewModel by viewModels<LoadProjectViewModel>()

    /**
     * Created once per fragment instance, so it outlives each view and is attached again to each
     * new RecyclerView.
     */
    private val projectAdapter = ProjectListAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null project ids are ignored. A non-null id starts loadProject in the fragment's
        // lifecycleScope, so the load is cancelled if the fragment is destroyed first.
        projectAdapter.onProjectClick = { projectId: String? ->
            projectId?.let { lifecycleScope.launch { viewModel.loadProject(it) } }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val root = inflater.inflate(R.layout.fragment_load_project, container, false)

        // id of the first required view that could not be found
        var missingId = R.id.appbar_layout
        // Each lookup first sets missingId to its own id. For example, if the app bar is found but
        // the list is not, the exception names projects.
        val appBarLayout: AppBarLayout? = root.findViewById(R.id.appbar_layout)
        if (appBarLayout != null) {
            missingId = R.id.projects
            val projects: RecyclerView? = root.findViewById(R.id.projects)
            if (projects != null) {
                missingId = R.id.toolbar
                val toolbar: Toolbar? = root.findViewById(R.id.toolbar)
                if (toolbar != null) {

                    // The cast requires the layout's root to be a CoordinatorLayout; any other
                    // root throws ClassCastException.
                    val listBinding = ListBinding(
                        root as CoordinatorLayout,
                        appBarLayout,
                        projects,
                        toolbar
                    )

                    listBinding.recyclerView.adapter = projectAdapter

                    val navController = findNavController()

                    val drawerLayout: DrawerLayout? =
                        requireActivity().findViewById(R.id.drawer_layout)

                    // Descends through nested graphs to the first non-graph start destination. For
                    // example, a graph whose start is a subgraph resolves to that subgraph's start
                    // screen. The !! throws if a start id is not in its graph.
                    var destination: NavDestination = navController.graph
                    while (destination is NavGraph) {
                        destination = destination.findNode(destination.startDestinationId)!!
                    }

                    // Only that destination is top-level, so the toolbar's navigation button opens
                    // the drawer there, if one was found, and shows Up elsewhere. Returning false
                    // from the fallback reports that Up was not handled.
                    val appBarConfiguration = AppBarConfiguration.Builder(destination.id)
                        .setOpenableLayout(drawerLayout)
                        .setFallbackOnNavigateUpListener { false }
                        .build()

                    listBinding.toolbar.setupWithNavController(navController, appBarConfiguration)

                    binding = listBinding
                    return listBinding.coordinatorLayout
                }
            }
        }
        val resourceName = root.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.projects.observe(viewLifecycleOwner) {
            // A null list is shown as empty, and the whole list is redrawn on every change.
            projectAdapter.projects = it ?: emptyList()
            projectAdapter.notifyDataSetChanged()
        }

        // Tied to the view's lifecycle, so events are not delivered while no view exists.
        viewModel.navigationEvent.observe(viewLifecycleOwner, EventObserver<NavDirections> {
            navigateTo(it)
        })
    }

    private fun navigateTo(directions: NavDirections) {
        val navController: NavController = findNavController()
        navController.navigate(directions)
    }
}
