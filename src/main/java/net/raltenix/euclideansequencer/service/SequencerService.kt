package net.raltenix.euclideansequencer.service

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Binder
import android.os.IBinder
import app.sequencer.SequencerFactory
import app.sequencer.SequencerRepository
import app.sequencer.model.Instrument
import app.sequencer.model.LocalMidiClock
import app.sequencer.model.MidiOutput
import app.sequencer.model.NameKey
import app.sequencer.model.PlaybackCursor
import app.sequencer.model.Sequencer
import app.sequencer.model.SequencerId
import app.sequencer.model.TrackId
import app.sequencer.state.DelegatingSink
import app.sequencer.state.FluidSynthSink
import app.sequencer.state.NullSink
import app.sequencer.state.ProjectState
import app.sequencer.state.SinkProvider
import app.sequencer.state.SoundFontFlow
import app.sequencer.state.toProjectState
import app.core.di.service.SequencerServiceInjector
import dagger.hilt.android.internal.managers.ServiceComponentManager
import h.a.b.livedata.ScopedService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import net.raltenix.fluidsynth.FluidSynthService
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Holds the active sequencer project, drives its playback from the project's clock
 * and sends the resulting MIDI to a bound [FluidSynthService].
 */
class SequencerService : ScopedService() {

    private val synthProvider: SinkProvider = SinkProvider(NullSink())

    /**
     * MIDI output that forwards to whichever sink [synthProvider] currently holds.
     */
    val midiOutput: MidiOutput = DelegatingSink(synthProvider)

    lateinit var projectFactory: SequencerFactory
    lateinit var projectRepository: SequencerRepository

    /**
     * Playback position in the active project.
     */
    var playback: PlaybackCursor? = null

    /**
     * The active project.
     */
    var project: Sequencer? = null

    /** Current pattern step positions, updated on every clock tick. */
    val stepsState: MutableStateFlow<PlaybackCursor.PlaybackState?> = MutableStateFlow(null)

    /** Snapshot of the active project, updated when the project or its tempo changes. */
    val projectState: MutableStateFlow<ProjectState?> = MutableStateFlow(null)

    private var connectJob: Job? = null
    private val fluidSynthConnection = SynthConnection()

    /**
     * Binder returned to bound clients.
     */
    inner class LocalBinder : Binder() {
        val service: SequencerService get() = this@SequencerService
    }

    override fun onBind(intent: Intent): IBinder {
        return LocalBinder()
    }

    override fun onCreate() {
        (ServiceComponentManager(this).generatedComponent() as SequencerServiceInjector).injectSequencerService(this)
        super.onCreate()
        launch {
            // Use the stored project, or create a new one if there is none
            val foundProject = projectRepository.loadTempProject() ?: projectFactory.createSequencer()
            applyProject(foundProject)

            // The synth is bound only after the first project is applied, so projectState is
            // non-null when collection starts.
            bindService(
                Intent(application, FluidSynthService::class.java),
                fluidSynthConnection,
                Context.BIND_AUTO_CREATE
            )
        }
    }

    override fun onDestroy() {
        unbindService(fluidSynthConnection)

        project?.let {
            (it.clock as? LocalMidiClock)?.stop()
            // Removing by ::onMidiTick relies on the bound reference comparing equal to the one
            // added in applyProject, since each reference expression creates a new object.
            it.clock.callbacks.remove(::onMidiTick)
        }
        // onDestroy cannot suspend, so keeping the project blocks the main thread until the
        // repository finishes.
        runBlocking {
            project?.let { projectRepository.saveTempProject(it) }
        }
        super.onDestroy()
    }

    /**
     * Makes [target] the active project.
     *
     * Stops the previous project's local clock and detaches the tick listener from it,
     * attaches the listener to the new clock and starts a fresh playback cursor.
     */
    fun applyProject(target: Sequencer) {
        project?.let { oldProject ->
            (oldProject.clock as? LocalMidiClock)?.stop()
            // The listener must be detached from the old clock as well as stopped, because an
            // external clock keeps ticking and would otherwise drive the new cursor.
            oldProject.clock.callbacks.remove(::onMidiTick)
        }

        project = target
        // addIfAbsent keeps a project that is applied twice from getting two tick listeners, which
        // would make every step advance twice per tick.
        target.clock.callbacks.addIfAbsent(::onMidiTick)

        // This new snapshot is what drives SoundFontFlow, so switching projects can reload the
        // SoundFont.
        projectState.value = target.toProjectState()

        // Clear the step positions of the previous project
        stepsState.value = null

        playback = PlaybackCursor(target)
    }

    /**
     * Loads the project with the given id and makes it active, if it exists.
     */
    suspend fun loadProjectById(projectId: String) {
        val target = projectRepository.findById(SequencerId(projectId))
        if (target != null) {
            applyProject(target)
        }
    }

    /**
     * Saves the active project; returns false if there is none or saving fails.
     */
    suspend fun saveCurrentProject(): Boolean {
        val current = project ?: return false
        return try {
            projectRepository.save(current)
            true
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Adds a new instrument under a fresh key, with a pattern for it in every sequence, and
     * returns the key; null when there is no project.
     */
    fun createNewAndAttachToAllTracks(): String? {
        val current = project ?: return null
        val key = UUID.randomUUID().toString()
        // Channel 9 is the percussion channel, matching the drum key of a new pattern.
        current.instruments[NameKey(key)] = Instrument(key, 9)
        current.tracks.values.forEach { it.addPattern(key) }
        projectState.value = current.toProjectState()
        return key
    }

    /**
     * Renames the active project.
     */
    fun renameProject(name: String?) {
        project?.name = name
        projectState.value = project?.toProjectState()
    }

    /**
     * Sets the tempo of a locally clocked project; non-positive values are ignored.
     */
    fun setTempo(bpm: Int) {
        if (bpm > 0) {
            project?.let { current ->
                (current.clock as? LocalMidiClock)?.let { clock ->
                    if (clock.bpm != bpm) {
                        clock.bpm = bpm
                        // 24 clock ticks per quarter note
                        clock.tickIntervalNanos = TimeUnit.MINUTES.toNanos(1L) / (bpm * 24)
                    }
                }
            }
            // This is republished even when the bpm did not change or the clock is not local. The
            // StateFlow only emits if the snapshot differs.
            projectState.value = project?.toProjectState()
        }
    }

    /**
     * Called on every clock tick.
     *
     * For each instrument, looks up its pattern in the current track and sends a note on
     * or note off to the output when the current step calls for it, then advances the step.
     */
    fun onMidiTick() {
        playback?.let { current ->
            // A cursor whose track or instrument pattern is missing is treated as a broken state
            // and throws from inside the clock callback.
            val currentTrack = current.sequencer.tracks[TrackId(current.trackId)]
                ?: throw IllegalStateException()

            current.sequencer.instruments.values.forEach { inst ->
                val pattern = currentTrack.patterns[inst.identity] ?: throw IllegalStateException()
                val index = pattern.indexAt(current.stepIndex)
                val pulseRenderer = pattern.pulseRenderer

                // A set step sends a note on at its onset tick and a note off at its quantize
                // point, so one step can send both on the same tick.
                if (pattern.pattern[index] && pattern.isNoteOnset(current.stepIndex)) {
                    pulseRenderer.writeNoteOn(midiOutput, inst.program)
                }

                if (pattern.pattern[index] && pattern.isQuantizePoint(current.stepIndex)) {
                    pulseRenderer.writeNoteOff(midiOutput, inst.program)
                }

                // Positions are copied with toMap before publishing, so collectors never see the
                // mutable map change under them.
                current.patternPositions[inst.identity] = index
            }

            // The step index grows without bound, and each pattern maps it to its own position
            // through indexAt.
            current.stepIndex++

            stepsState.value = PlaybackCursor.PlaybackState(current.patternPositions.toMap())
        }
    }

    /** Loads each new SoundFont into FluidSynth and re-sends the project's channel presets. */
    private inner class SoundFontCollector(
        private val fluidSynth: FluidSynthService
    ) : FlowCollector<String> {
        override suspend fun emit(value: String) {
            // Unloading first keeps a single SoundFont loaded. Presets are re-sent afterwards
            // because loading resets the channel programs FluidSynth had.
            fluidSynth.unloadAllSoundFonts()
            fluidSynth.loadSoundFont(value)

            project?.channelPresets?.forEach {
                it.writeMessages(midiOutput)
            }
        }
    }

    /** Routes MIDI to FluidSynth while it is bound and keeps its SoundFont in step with the project. */
    private inner class SynthConnection : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            val fluidSynth = (service as FluidSynthService.LocalBinder).service
            // Until this runs, and again after a disconnect, MIDI goes to NullSink and is dropped.
            synthProvider.sink = FluidSynthSink(fluidSynth)

            // The collector runs off the main thread because SoundFont loading is slow. The job is
            // kept so it can be cancelled on disconnect.
            connectJob = launch(Dispatchers.Default) {
                // distinctUntilChanged stops a tempo-only change from reloading the same
                // SoundFont.
                SoundFontFlow(projectState.filterNotNull(), this@SequencerService)
                    .distinctUntilChanged()
                    .collect(SoundFontCollector(fluidSynth))
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            synthProvider.sink = NullSink()
            connectJob?.cancel()
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
