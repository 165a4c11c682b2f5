package app.sequencer.viewmodel

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asLiveData
import androidx.lifecycle.switchMap
import app.sequencer.model.LocalMidiClock
import h.a.b.livedata.EmptyLiveData
import app.ui.load.SequencerServiceViewModel
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull

class SequencerViewModel(application: Application) : SequencerServiceViewModel(application) {

    /**
     * Rebuilt whenever the bound service changes; with no service the UI sees empty data instead
     * of stale state from the previous one.
     */
    val state = service.switchMap { service ->
        service?.let {
            MappingFlow(it.projectState.filterNotNull()).distinctUntilChanged().asLiveData()
        } ?: EmptyLiveData.create()
    }

    // Lowers the tempo by one BPM when the project runs on a local MIDI clock.
    fun stepBackward() {
        // Does nothing when no service is bound, no project is loaded, or the clock is not local.
        service.value?.let {
            val clock = it.project?.clock
            if (clock is LocalMidiClock) {
                // Steps by one from the current value, e.g. 120 becomes 119; any lower limit is
                // left to setTempo.
                it.setTempo(clock.bpm - 1)
            }
        }
    }

    // Raises the tempo by one BPM when the project runs on a local MIDI clock.
    fun stepForward() {
        service.value?.let {
            val clock = it.project?.clock
            if (clock is LocalMidiClock) {
                it.setTempo(clock.bpm + 1)
            }
        }
    }

    /**
     * Ignores modelClass and always builds a SequencerViewModel, so the unchecked cast holds only
     * when that class is requested.
     */
    class ViewModelFactory(private val application: Application) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return SequencerViewModel(application) as T
        }
    }
}
