/*
 * Backs the pattern screen for one sequence and track, exposing LiveData that follows the
 * sequencer service as it connects and disconnects. steps and pattern both switch on the service
 * LiveData: they rebuild their flows from the current service and fall back to an empty LiveData
 * while the service is null. applyPatternChange writes an edited renderer into the service's
 * project and then republishes the project state, which feeds back into both streams.
 */
package app.pattern.ui

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.switchMap
import app.pattern.render.InstrumentPulseRenderer
import app.pattern.render.Pattern
import app.pattern.render.PercussionPulseRenderer
import app.pattern.render.PulseRenderer2
import app.pattern.render.PulseState
import app.sequencer.model.NameKey
import app.sequencer.model.NotePulseRenderer
import app.sequencer.model.TrackId
import app.ui.load.SequencerServiceViewModel
import androidx.arch.core.util.Function
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavDirections
import app.sequencer.state.toProjectState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import h.a.b.livedata.ConsumableEvent
import h.a.b.livedata.EmptyLiveData
import net.raltenix.euclideansequencer.service.SequencerService

class PatternViewModel(
    application: Application,
    val sequenceId: String,
    val trackId: String
) : SequencerServiceViewModel(application) {

    val mutableNavigation: MutableLiveData<ConsumableEvent<NavDirections>> = MutableLiveData()
    /**
     * navigation exposes the same object as mutableNavigation, typed as read-only LiveData.
     */
    val navigation: LiveData<ConsumableEvent<NavDirections>> = mutableNavigation

    /**
     * combine emits only after both the non-null project state and the steps state have produced a
     * value, then remaps on every change of either. distinctUntilChanged drops identical step
     * lists, and the mapping runs on Dispatchers.Default.
     */
    val steps: LiveData<ArrayList<PulseState>?> = service.switchMap { service ->
        service?.let { service ->
            service.projectState.filterNotNull().combine(service.stepsState) { state, playback ->
                PatternStateMapper(
                    state,
                    playback,
                    this@PatternViewModel
                ).map()
            }.distinctUntilChanged().asLiveData(Dispatchers.Default)

        } ?: EmptyLiveData.create()
    }

    val pattern: LiveData<Pattern?> = service.switchMap { TrackSwitchMapper(this@PatternViewModel).apply(it) }

    /**
     * Does nothing when no service is connected or when the change is neither a percussion nor an
     * instrument renderer.
     */
    fun applyPatternChange(change: PulseRenderer2) {
        service.value?.let { service ->
            data class Change(val channel: Int, val note: NotePulseRenderer)

            // Percussion changes are given channel 9 and instrument changes keep their own
            // channel. Both become a NotePulseRenderer built from the note and velocity.
            val (channel, note) = when (change) {
                // channel index 9 is the MIDI percussion channel
                is PercussionPulseRenderer -> Change(
                    9, NotePulseRenderer(
                        change.note, change.velocity
                    )
                )
                is InstrumentPulseRenderer -> Change(
                    change.channel,
                    NotePulseRenderer(
                        change.note,
                        change.velocity
                    )
                )
                else -> return@let
            }
            // The safe calls skip a missing instrument or pattern entry without reporting it.
            service.project?.let { project ->
                project.instruments[NameKey(trackId)]?.program = channel
                project.tracks[TrackId(sequenceId)]?.patterns?.get(NameKey(trackId))?.apply {
                    pulseRenderer = note
                }
            }
            // The project is changed in place, so this snapshot must be pushed after the edits for
            // collectors to see them. A null project sets null, which filterNotNull upstream
            // drops.
            service.projectState.value = service.project?.toProjectState()
        }
    }

    /**
     * Passes itself to PatternFlowCollector, which reads this view model's ids through it on every
     * emission.
     */
    class TrackSwitchMapper(val viewModel: PatternViewModel) : Function<SequencerService?, LiveData<Pattern?>> {

        override fun apply(it: SequencerService?): LiveData<Pattern?> = it?.let { service ->
            PatternFlowCollector(service.projectState.filterNotNull(), this).distinctUntilChanged()
                .asLiveData(Dispatchers.Default)
        } ?: EmptyLiveData.create()
    }

    class PatternViewModelFactory(
        private val application: Application, private val sequenceId: String, private val trackId: String
    ) : ViewModelProvider.Factory {
        /**
         * Returns a PatternViewModel for whatever class is requested, cast unchecked to T.
         */
        override fun <T: ViewModel> create(modelClass: Class<T>): T = PatternViewModel(
            application,
            sequenceId,
            trackId
        ) as T
    }
}
