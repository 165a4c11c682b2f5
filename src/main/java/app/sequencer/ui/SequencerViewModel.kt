/*
 * View model for one sequence screen. It turns the service's project state into LiveData for the
 * title and the pattern list, and carries navigation events. Both data streams follow the service
 * LiveData via switchMap. They drop the old flow when the service changes and emit nothing while
 * it is null.
 */
package app.sequencer.ui

import android.app.Application
import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asLiveData
import androidx.navigation.NavDirections
import h.a.b.livedata.ConsumableEvent
import h.a.b.livedata.EmptyLiveData
import app.ui.load.SequencerServiceViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import net.raltenix.euclideansequencer.service.SequencerService

class SequencerViewModel(application: Application, val sequenceId: String) : SequencerServiceViewModel(application) {

    class SequenceFlowMapper : Function<SequencerService?, LiveData<String?>> {
        override fun apply(input: SequencerService?): LiveData<String?> {
            return if (input != null) {
                // Null states are skipped and repeated names are suppressed before conversion to
                // LiveData.
                SequenceIdFlow(input.projectState.filterNotNull()).distinctUntilChanged().asLiveData()
            } else {
                EmptyLiveData.create()
            }
        }
    }

    val sequenceName = service.switchMap(SequenceFlowMapper()::apply)

    val patternList = service.switchMap { service ->
        if (service != null) {
            // Once both sources have emitted, a change in either the project state or the playback
            // steps rebuilds the list on Dispatchers.Default, off the main thread. Equal
            // consecutive results are dropped.
            service.projectState.filterNotNull().combine(
                service.stepsState
            ) { state, cursor ->
                buildPatternList(state, cursor, sequenceId)
            }.distinctUntilChanged().asLiveData(Dispatchers.Default)
        } else {
            EmptyLiveData.create()
        }
    }

    val mutableNavigation = MutableLiveData<ConsumableEvent<NavDirections>>()

    val navigation: LiveData<ConsumableEvent<NavDirections>> = mutableNavigation

    class ViewModelFactory(
        private val application: Application,
        private val sequenceId: String
    ) : ViewModelProvider.Factory {
        /**
         * Ignores modelClass and always builds a SequencerViewModel for the given sequence id.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return SequencerViewModel(application, sequenceId) as T
        }
    }
}
