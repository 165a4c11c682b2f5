/*
 * Edits one Euclidean pattern of a sequencer project. The screen has sliders for size, pulses and
 * offset, a percussion-or-instrument choice for how pulses sound, velocity, note, channel and
 * program controls, and a row of sixteen step indicators. Size, pulses, offset and program edits
 * are written straight into the service's project, and projectState is then rebuilt from it.
 * Renderer edits go through viewModel.applyPatternChange instead. The view model's pattern and
 * steps streams flow back into updatePattern and updatePulses, which set the widgets and tag them
 * with the model's values so that the spinner listeners can tell a user's pick from a programmatic
 * setSelection, and deletion is a round trip through a confirmation dialog whose answer arrives in
 * the back stack entry's saved state.
 */
package net.raltenix.euclideansequencer.ui.pattern

import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavDirections
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.navArgs
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import java.util.ArrayList
import net.raltenix.euclideansequencer.R
import net.raltenix.euclideansequencer.databinding.FragmentPatternBinding
import app.sequencer.model.NameKey as PatternId
import app.sequencer.model.MidiChannelPreset as ProgramChange
import app.sequencer.model.TrackId
import app.sequencer.state.toProjectState
import app.midi.Instrument
import app.midi.MidiChannel as InstrumentChannel
import app.midi.Note as InstrumentNote
import app.midi.Percussion
import app.pattern.ui.DivisionSpinnerAdapter
import app.pattern.ui.LabelSpinnerAdapter
import app.pattern.ui.ModeSpinnerAdapter
import app.pattern.ui.PatternFragmentArgs
import app.pattern.ui.PatternFragmentDirections
import app.pattern.ui.PatternViewModel
import app.pattern.ui.StepSpinnerAdapter
import app.pattern.render.InstrumentPulseRenderer
import app.pattern.render.Pattern
import app.pattern.render.PercussionPulseRenderer
import app.pattern.render.PulseState
import h.a.b.livedata.ConsumableEvent
import h.a.b.livedata.EventObserver

/**
 * Holds the view binding and step views only between onCreateView and onDestroyView; the listeners
 * set up in onCreateView reach widgets through the binding captured there.
 */
class PatternFragment : Fragment() {

    /**
     * Navigation arguments; sequenceId and trackId from them are handed to the view model factory
     * below.
     */
    private val args: PatternFragmentArgs by navArgs()

    private var binding: FragmentPatternBinding? = null

    /**
     * Throws before the view is created or after it is destroyed, so a late callback fails at once
     * instead of touching a stale view.
     */
    private val requireBinding get() = binding ?: throw IllegalStateException()

    /**
     * Created lazily on first access, so the factory runs only once the fragment is attached and
     * requireContext and args are usable; the application context is passed, not the activity.
     */
    private val viewModel by viewModels<PatternViewModel> {
        PatternViewModel.PatternViewModelFactory(
            requireContext().applicationContext as Application,
            args.sequenceId,
            args.trackId
        )
    }

    /**
     * The sixteen step indicators in on-screen order; index i shows entry i of the steps list.
     * Cleared together with the binding.
     */
    private var pulseViews: Array<ImageView>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentPatternBinding.inflate(inflater, container, false)
        val patternBinding = requireBinding

        // The array order sets the step-to-view mapping used by updatePulses, so reordering these
        // entries reorders the display.
        pulseViews = with (patternBinding) {
            arrayOf(
                pulse1, pulse2, pulse3, pulse4, pulse5, pulse6, pulse7, pulse8,
                pulse9, pulse10, pulse11, pulse12, pulse13, pulse14, pulse15, pulse16
            )
        }

        val navController = NavHostFragment.findNavController(this)
        val drawerLayout = requireActivity().findViewById<DrawerLayout>(R.id.drawer_layout)

        // Fallback for navigate-up when nothing else handles it; returning false reports that it
        // handled nothing.
        val falseSupplier = object : () -> Boolean {
            override fun invoke(): Boolean = false
        }

        // The graph's start destination becomes the top-level destination; with the drawer layout,
        // NavigationUI shows the drawer icon there and an up arrow on other destinations.
        val appBarConfiguration = AppBarConfiguration(
            navController.graph,
            drawerLayout,
            falseSupplier
        )
        NavigationUI.setupWithNavController(patternBinding.toolbar, navController, appBarConfiguration)

        // Only the delete item is handled, and it deletes nothing itself: it posts a one-shot
        // navigation event to the confirmation dialog, which the observer in onViewCreated turns
        // into a navigate call. Returning false for other items leaves them unhandled here.
        patternBinding.toolbar.setOnMenuItemClickListener(
            object : Toolbar.OnMenuItemClickListener {
                override fun onMenuItemClick(item: MenuItem): Boolean {
                    return when (item.itemId) {
                        R.id.delete_pattern -> {
                            viewModel.mutableNavigation.setValue(
                                ConsumableEvent(PatternFragmentDirections.actionPatternFragmentToDeletePatternDialog())
                            )
                            true
                        }
                        else -> false
                    }
                }
            }
        )

        // fromUser skips changes made when updatePattern sets the value, which would otherwise
        // write the model back into itself. The float is truncated, e.g. 7.0 becomes 7. The
        // pattern is looked up under TrackId(sequenceId) then PatternId(trackId); if the service,
        // project, track or pattern is missing, the write is skipped without error.
        patternBinding.sizeSlider.addOnChangeListener { _, value, fromUser ->
            if (fromUser) {
                val size = value.toInt()
                val service = viewModel.service.value
                if (service != null) {
                    service.project?.let { sequence ->
                        sequence.tracks[TrackId(viewModel.sequenceId)]
                            ?.patterns?.get(PatternId(viewModel.trackId))
                            ?.size = size
                    }
                    // The project was changed in place, so projectState is replaced with a newly
                    // built state; this runs even when the lookup found no pattern, and the state
                    // becomes null when there is no project.
                    service.projectState.value = service.project?.toProjectState()
                }
            }
        }

        // Same path as the size slider, writing the pulse count instead.
        patternBinding.pulsesSlider.addOnChangeListener { _, value, fromUser ->
            if (fromUser) {
                val pulses = value.toInt()
                val service = viewModel.service.value
                if (service != null) {
                    service.project?.let { sequence ->
                        sequence.tracks[TrackId(viewModel.sequenceId)]
                            ?.patterns?.get(PatternId(viewModel.trackId))
                            ?.pulses = pulses
                    }
                    service.projectState.value = service.project?.toProjectState()
                }
            }
        }

        // Same path as the size slider, writing the offset instead.
        patternBinding.offsetSlider.addOnChangeListener { _, value, fromUser ->
            if (fromUser) {
                val offset = value.toInt()
                val service = viewModel.service.value
                if (service != null) {
                    service.project?.let { sequence ->
                        sequence.tracks[TrackId(viewModel.sequenceId)]
                            ?.patterns?.get(PatternId(viewModel.trackId))
                            ?.offset = offset
                    }
                    service.projectState.value = service.project?.toProjectState()
                }
            }
        }

        // Velocity is not set on its own. A whole new renderer is built from the checked radio
        // button plus the current spinner selections, so the note and channel are kept. If neither
        // button is checked, nothing is applied.
        patternBinding.velocitySlider.addOnChangeListener { _, value, fromUser ->
            if (fromUser) {
                if (patternBinding.pulseRendererPerc.isChecked) {
                    val note = patternBinding.drumNote.selectedItem as Percussion
                    viewModel.applyPatternChange(
                        PercussionPulseRenderer(
                            note = note.midiNumber,
                            velocity = value.toInt(),
                        )
                    )
                } else if (patternBinding.pulseRendererInstr.isChecked) {
                    val note = patternBinding.instrumentParameters.note.selectedItem as InstrumentNote
                    val channel = patternBinding.instrumentParameters.channel.selectedItem as InstrumentChannel
                    viewModel.applyPatternChange(
                        InstrumentPulseRenderer(
                            channel.channelNumber,
                            note.midiNumber,
                            velocity = value.toInt(),
                        )
                    )
                }
            }
        }

        // Each spinner gets every value of its enum, and updatePattern selects by enum ordinal, so
        // spinner position and ordinal must stay in step.
        patternBinding.drumNote.adapter = StepSpinnerAdapter(Percussion.values())
        patternBinding.instrumentParameters.note.adapter = ModeSpinnerAdapter(InstrumentNote.values())
        patternBinding.instrumentParameters.program.adapter = DivisionSpinnerAdapter(Instrument.values())
        patternBinding.instrumentParameters.channel.adapter = LabelSpinnerAdapter(InstrumentChannel.values())

        // Switching to instrument mode shows flipper child 1 and at once replaces the renderer,
        // using the instrument spinners' current picks and the velocity slider's value.
        patternBinding.pulseRendererInstr.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    patternBinding.pulseRendererType.displayedChild = 1
                    val note = patternBinding.instrumentParameters.note.selectedItem as InstrumentNote
                    val channel = patternBinding.instrumentParameters.channel.selectedItem as InstrumentChannel
                    viewModel.applyPatternChange(
                        InstrumentPulseRenderer(
                            channel.channelNumber,
                            note.midiNumber,
                            velocity = patternBinding.velocitySlider.value.toInt(),
                        )
                    )
                }
            }
        )

        // Mirror of the instrument button: child 0 shows the drum-note spinner, and a percussion
        // renderer replaces whatever renderer was set.
        patternBinding.pulseRendererPerc.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    patternBinding.pulseRendererType.displayedChild = 0
                    val note = patternBinding.drumNote.selectedItem as Percussion
                    viewModel.applyPatternChange(
                        PercussionPulseRenderer(
                            note.midiNumber,
                            velocity = patternBinding.velocitySlider.value.toInt(),
                        )
                    )
                }
            }
        )

        // The spinner's own tag holds the note last pushed by updatePattern, and each item view's
        // tag holds its item. A change is applied only when the two differ, so the callback fired
        // by updatePattern's own setSelection does nothing, and no change is made before
        // updatePattern has set a tag.
        patternBinding.drumNote.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long
            ) {
                val itemTag = parent.tag as Percussion?
                if (itemTag != null && view != null) {
                    val viewTag = view.tag as Percussion
                    if (itemTag != viewTag) {
                        viewModel.applyPatternChange(
                            PercussionPulseRenderer(
                                note = viewTag.midiNumber,
                                velocity = patternBinding.velocitySlider.value.toInt(),
                            )
                        )
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }

        // Same tag check as the drum note; on a real change the channel is read from the channel
        // spinner, so only the note changes.
        patternBinding.instrumentParameters.note.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long
            ) {
                val itemTag = parent.tag as InstrumentNote?
                if (itemTag != null && view != null) {
                    val viewTag = view.tag as InstrumentNote
                    if (itemTag != viewTag) {
                        val channel =
                            patternBinding.instrumentParameters.channel.selectedItem as InstrumentChannel
                        viewModel.applyPatternChange(
                            InstrumentPulseRenderer(
                                channel = channel.channelNumber,
                                note = viewTag.midiNumber,
                                velocity = patternBinding.velocitySlider.value.toInt(),
                            )
                        )
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }

        // Same tag check; the selected note is kept and only the channel is swapped.
        patternBinding.instrumentParameters.channel.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    val itemTag = parent.tag as InstrumentChannel?
                    if (itemTag != null && view != null) {
                        val viewTag = view.tag as InstrumentChannel
                        if (itemTag != viewTag) {
                            val note =
                                patternBinding.instrumentParameters.note.selectedItem as InstrumentNote
                            viewModel.applyPatternChange(
                                InstrumentPulseRenderer(
                                    channel = viewTag.channelNumber,
                                    note = note.midiNumber,
                                    velocity = patternBinding.velocitySlider.value.toInt(),
                                )
                            )
                        }
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>) {}
            }

        // Here the tag is the pattern's program index and is compared with the spinner position
        // rather than an item view's tag. A new position becomes a program preset for the selected
        // channel: it is stored in channelPresets at that channel and its messages are written to
        // the service's MIDI output right away. For example, position 5 on channel 2 gives
        // ProgramChange(2, 0, 5).
        patternBinding.instrumentParameters.program.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    val itemTag = parent.tag as Int?
                    if (itemTag != null && view != null && itemTag != position) {
                        // The channel is taken from the selected entry, as the list skips channel 9.
                        val channel = (patternBinding.instrumentParameters.channel.selectedItem as InstrumentChannel).channelNumber
                        val service = viewModel.service.value
                        if (service != null) {
                            val sequence = service.project
                            if (sequence != null) {
                                // MIDI has sixteen channels, 0 to 15. Anything else would index
                                // channelPresets out of range.
                                require(channel in 0..15)
                                val programChange = ProgramChange(channel, 0, position)
                                sequence.channelPresets[channel] = programChange
                                programChange.writeMessages(service.midiOutput)
                            }
                            // Rebuilt even when no project was found, in which case the state
                            // becomes null.
                            service.projectState.value = service.project?.toProjectState()
                        }
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>) {}
            }

        return requireBinding.root
    }

    /**
     * Drops the view references; requireBinding throws from here until the next onCreateView.
     */
    override fun onDestroyView() {
        pulseViews = null
        binding = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are tied to viewLifecycleOwner, so they stop with the view and are registered
        // again for each new view without piling up.
        viewModel.pattern.observe(viewLifecycleOwner, ::updatePattern)

        // Navigation requests arrive wrapped in ConsumableEvent and are unwrapped by EventObserver
        // before reaching navigateTo.
        viewModel.navigation.observe(viewLifecycleOwner, EventObserver(::navigateTo))

        viewModel.steps.observe(viewLifecycleOwner, ::updatePulses)

        val navController = NavHostFragment.findNavController(this)
        // This fragment's own back stack entry. Its saved state handle is where the dialog leaves
        // the answer, and its lifecycle resumes when the dialog closes.
        val navBackStackEntry = navController.getBackStackEntry(R.id.patternFragment)

        // The delete confirmation dialog hands its answer back through the saved state handle
        val lifecycleObserver = LifecycleEventObserver { _, event ->
            if (event === Lifecycle.Event.ON_RESUME) {
                // Checked on every resume of the entry. The key is removed right after it is read,
                // so one answer is acted on once, and a false or null answer only clears the key.
                if (navBackStackEntry.savedStateHandle.contains("confirmDeletePattern")) {
                    val deletePattern =
                        navBackStackEntry.savedStateHandle.get<Boolean>("confirmDeletePattern")
                    navBackStackEntry.savedStateHandle.remove<Boolean>("confirmDeletePattern")
                    // The pattern is removed from instruments and from every track's pattern map
                    // under PatternId(trackId), and the state is rebuilt. The screen is then
                    // popped through the same navigation event path, and the pop is posted even
                    // when no service is available.
                    if (deletePattern == true) {
                        val service = viewModel.service.value
                        if (service != null) {
                            val patternId = viewModel.trackId
                            service.project?.let { sequence ->
                                sequence.instruments.remove(PatternId(patternId))
                                for (track in sequence.tracks.values) {
                                    track.patterns.remove(PatternId(patternId))
                                }
                            }
                            service.projectState.value = service.project?.toProjectState()
                        }
                        viewModel.mutableNavigation.setValue(
                            ConsumableEvent(PatternFragmentDirections.actionPatternFragmentPop())
                        )
                    }
                }
            }
        }
        // The observer sits on the back stack entry, which outlives the view, so it is removed
        // when the view lifecycle reaches ON_DESTROY; otherwise each new view would add one more
        // observer to the entry.
        navBackStackEntry.lifecycle.addObserver(lifecycleObserver)

        viewLifecycleOwner.lifecycle.addObserver(
            object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    if (event === Lifecycle.Event.ON_DESTROY) {
                        navBackStackEntry.lifecycle.removeObserver(lifecycleObserver)
                    }
                }
            }
        )
    }

    /**
     * A null pattern changes nothing. pulsesSlider.valueTo follows size so pulses cannot be
     * dragged past the step count; for example, size 12 caps pulses at 12. Setting values here
     * fires the change listeners with fromUser false, so nothing is written back.
     */
    private fun updatePattern(value: Pattern?) {
        if (value != null) {
            requireBinding.sizeSlider.value = value.size.toFloat()
            requireBinding.pulsesSlider.value = value.pulses.toFloat()
            requireBinding.offsetSlider.value = value.offset.toFloat()
            requireBinding.pulsesSlider.valueTo = value.size.toFloat()
            requireBinding.pulsesSlider.invalidate()

            // The renderer type picks the radio button, the flipper child and which spinners to
            // sync. Each spinner's tag is set before setSelection, so the resulting onItemSelected
            // finds a match and applies no change.
            when (val pulseRenderer = value.pulseRenderer) {
                is PercussionPulseRenderer -> {
                    requireBinding.pulseRendererPerc.isChecked = true
                    requireBinding.pulseRendererType.displayedChild = 0

                    requireBinding.velocitySlider.value = pulseRenderer.velocity.toFloat()

                    // fromMidiNumber maps the stored MIDI number back to the enum, whose ordinal
                    // is the spinner position.
                    val note = Percussion.fromMidiNumber(pulseRenderer.note)

                    requireBinding.drumNote.tag = note
                    requireBinding.drumNote.setSelection(note.ordinal)
                }

                is InstrumentPulseRenderer -> {
                    requireBinding.pulseRendererInstr.isChecked = true
                    requireBinding.pulseRendererType.displayedChild = 1

                    requireBinding.velocitySlider.value = pulseRenderer.velocity.toFloat()

                    // The channel list is searched by channel number rather than indexed, since an
                    // entry's ordinal need not equal its channel number; a channel with no entry
                    // throws.
                    val channel = InstrumentChannel.values()
                        .find { it.channelNumber == pulseRenderer.channel }
                        ?: throw IllegalArgumentException()

                    requireBinding.instrumentParameters.channel.tag = channel
                    requireBinding.instrumentParameters.channel.setSelection(channel.ordinal)

                    // The program index serves as both the tag and the spinner position, matching
                    // the program listener, which compares its tag with the position.
                    requireBinding.instrumentParameters.program.tag = value.program
                    requireBinding.instrumentParameters.program.setSelection(value.program)

                    val note = InstrumentNote.fromMidiNumber(pulseRenderer.note)

                    requireBinding.instrumentParameters.note.tag = note

                    requireBinding.instrumentParameters.note.setSelection(
                        note.ordinal
                    )
                }
            }
        }
    }

    /**
     * Looks up the controller at call time rather than holding one.
     */
    private fun navigateTo(directions: NavDirections) {
        NavHostFragment.findNavController(this).navigate(directions)
    }

    /**
     * A null list changes nothing. The first value.size views take enabled and activated from
     * their step and are made visible. The remaining views are made invisible, which keeps their
     * space, so 5 steps show views 0 to 4 and hide 5 to 15. The list must hold at most sixteen
     * entries, and visibility is only set when it differs.
     */
    private fun updatePulses(value: ArrayList<PulseState>?) {
        if (value != null) {
            pulseViews?.let { pulses ->
                value.forEachIndexed { index, pulseState ->
                    pulses[index].isEnabled = pulseState.enabled
                    pulses[index].isActivated = pulseState.activated

                    if (pulses[index].visibility != View.VISIBLE) {
                        pulses[index].visibility = View.VISIBLE
                    }
                }

                for (i in value.size..pulses.lastIndex) {
                    if (pulses[i].visibility != View.INVISIBLE) {
                        pulses[i].visibility = View.INVISIBLE
                    }
                }
            }
        }
    }
}
