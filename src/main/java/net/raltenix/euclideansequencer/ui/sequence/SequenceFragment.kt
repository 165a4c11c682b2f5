/*
 * Shows a sequence's patterns in a list and turns user actions into navigation through the view
 * model. Pattern clicks, the add-track button, toolbar taps and the settings menu item each post a
 * ConsumableEvent holding NavDirections to viewModel.mutableNavigation. onViewCreated observes
 * navigation through EventObserver and passes each direction to navigateTo. The pattern list and
 * sequence name LiveData drive the adapter and the toolbar title. A rename result comes back
 * through the sequenceFragment back-stack entry's savedStateHandle under "newProjectName" and is
 * handed to the service on resume.
 */
package net.raltenix.euclideansequencer.ui.sequence

import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupWithNavController
import androidx.recyclerview.widget.DividerItemDecoration
import net.raltenix.euclideansequencer.R
import net.raltenix.euclideansequencer.databinding.FragmentSequenceBinding
import h.a.b.livedata.ConsumableEvent
import h.a.b.livedata.EventObserver
import h.a.b.r.f.pattern.Sequence
import app.sequencer.ui.PatternListAdapter
import app.sequencer.ui.SequenceFragmentArgs
import app.sequencer.ui.SequencerFragmentDirections
import app.sequencer.ui.SequencerViewModel

class SequenceFragment : Fragment() {

    /**
     * Built lazily from navArgs.sequenceId, so the first access must come after the fragment has
     * its arguments.
     */
    private val viewModel by viewModels<SequencerViewModel> {
        SequencerViewModel.ViewModelFactory(
            requireContext().applicationContext as Application,
            navArgs.sequenceId,
        )
    }

    private val navArgs by navArgs<SequenceFragmentArgs>()

    /**
     * Lives as long as the fragment, not the view, so the same adapter is attached to each new
     * RecyclerView after the view is recreated.
     */
    private val adapter = PatternListAdapter()

    private var _binding: FragmentSequenceBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; any access outside that window throws
     * IllegalStateException.
     */
    private val binding: FragmentSequenceBinding
        get() = _binding ?: throw IllegalStateException()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set once per fragment instance because the adapter outlives the views; viewModel is only
        // touched when a pattern is clicked.
        adapter.onPatternClick = { trackId ->
            viewModel.mutableNavigation.value = ConsumableEvent(
                SequencerFragmentDirections.actionSequenceFragmentToPatternFragment(
                    sequenceId = viewModel.sequenceId,
                    trackId = trackId
                )
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSequenceBinding.inflate(inflater, container, false)

        with(binding) {
            patterns.itemAnimator = null
            patterns.adapter = adapter
            patterns.addItemDecoration(
                DividerItemDecoration(
                    requireContext(),
                    DividerItemDecoration.VERTICAL,
                )
            )

            // Adds a new track and opens its pattern
            addTrack.setOnClickListener {
                // The service may not be bound yet; with no service or no returned id nothing is
                // posted and the click is ignored.
                val trackId = viewModel.service.value?.createNewAndAttachToAllTracks()
                if (trackId != null) {
                    viewModel.mutableNavigation.value = ConsumableEvent(
                        SequencerFragmentDirections.actionSequenceFragmentToPatternFragment(
                            sequenceId = viewModel.sequenceId,
                            trackId = trackId,
                        )
                    )
                }
            }

            // Passes the current name, which may still be null if the sequence name has not
            // loaded.
            toolbar.setOnClickListener {
                viewModel.mutableNavigation.value = ConsumableEvent(
                    SequencerFragmentDirections.actionSequenceFragmentToRenameProjectDialog(
                        viewModel.sequenceName.value
                    )
                )
            }

            // Returning true marks only project_settings as handled; any other item is reported
            // unhandled.
            toolbar.setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.project_settings -> {
                        viewModel.mutableNavigation.value = ConsumableEvent(
                            ActionOnlyNavDirections(R.id.action_global_projectSettingsFragment)
                        )
                        true
                    }
                    else -> false
                }
            }

            val navController = findNavController()
            val drawerLayout = requireActivity().findViewById<DrawerLayout>(R.id.drawer_layout)
            // With the drawer passed in, the toolbar shows the drawer icon on the graph's
            // top-level destination and an up arrow elsewhere.
            val appBarConfig = AppBarConfiguration(navController.graph, drawerLayout)
            toolbar.setupWithNavController(navController, appBarConfig)
        }

        return binding.root
    }

    override fun onDestroyView() {
        // Cleared so the fragment holds no view references while its view is gone.
        _binding = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observers bound to viewLifecycleOwner stop with the view, so a recreated view does not
        // receive duplicate callbacks.
        viewModel.patternList.observe(viewLifecycleOwner, ::updateSequence)
        viewModel.navigation.observe(viewLifecycleOwner, EventObserver(::navigateTo))
        viewModel.sequenceName.observe(viewLifecycleOwner, ::updateProjectName)

        val navController = findNavController()
        // Throws if the sequenceFragment destination is not on the back stack.
        val backStackEntry = navController.getBackStackEntry(R.id.sequenceFragment)
        // Create our own lifecycle observer and add it to the NavBackStackEntry's lifecycle
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME &&
                backStackEntry.savedStateHandle.contains("newProjectName")
            ) {
                val newProjectName =
                    backStackEntry.savedStateHandle.get<String?>("newProjectName")
                // Removing the key makes each result apply once; later resumes fail the contains
                // check.
                backStackEntry.savedStateHandle.remove<String?>("newProjectName")

                // Blank or missing input becomes null, e.g. "  " gives null and "Drums" stays
                // "Drums".
                val name = if (newProjectName.isNullOrBlank()) {
                    null
                } else {
                    newProjectName
                }
                // If the service is not bound the rename is dropped, and the key is already
                // removed, so it is not retried.
                viewModel.service.value?.renameProject(name)
            }
        }
        // The entry resumes again when a destination placed above it, such as the rename dialog,
        // is popped, which triggers the ON_RESUME check.
        backStackEntry.lifecycle.addObserver(observer)

        // Remove that observer again when the view is destroyed
        viewLifecycleOwner.lifecycle.addObserver(
            LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY) {
                    // Without this, each recreated view would leave another observer attached to
                    // the entry.
                    backStackEntry.lifecycle.removeObserver(observer)
                }
            }
        )
    }

    private fun updateSequence(sequence: Sequence?) {
        // A null sequence submits a null list, which empties the adapter.
        adapter.submitList(sequence?.patterns)
    }

    private fun updateProjectName(name: String?) {
        // A null name falls back to the unnamed_project string.
        binding.toolbar.title = name ?: getString(R.string.unnamed_project)
    }

    private fun navigateTo(directions: NavDirections) {
        // Runs from the current destination, so the directions must be valid from there.
        findNavController().navigate(directions)
    }
}
