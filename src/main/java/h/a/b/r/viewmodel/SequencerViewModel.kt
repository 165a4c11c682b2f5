/*
 * View model that exposes the bound sequencer service's sound font as LiveData and writes a new
 * sound font back into the service's project state.
 */
package h.a.b.r.viewmodel

import android.app.Application
import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import app.sequencer.model.SoundFont as SoundFont2
import androidx.lifecycle.switchMap
import app.sequencer.state.toProjectState
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import h.a.b.livedata.EmptyLiveData
import app.ui.load.SequencerServiceViewModel
import net.raltenix.euclideansequencer.service.SequencerService

class SequencerViewModel(application: Application) :
    SequencerServiceViewModel(application) {

    /**
     * Swaps to a new source whenever the service LiveData changes, so observers follow whichever
     * service is bound.
     */
    val state: LiveData<SoundFont2> =
        service.switchMap(ServiceToStateMapper()::apply)

    fun publish(soundFont: SoundFont2) {
        service.value?.let { sequencerService ->
            val project = sequencerService.project?.apply {
                this.soundFont = soundFont
            }
            // Reassigning the state makes the state LiveData emit again; with no project, null is
            // assigned and later filtered out.
            sequencerService.projectState.value =
                project?.toProjectState()
        }
    }

    private class ServiceToStateMapper : Function<SequencerService?, LiveData<SoundFont2>> {
        override fun apply(service: SequencerService?): LiveData<SoundFont2> {
            // Without a service the result holds null; otherwise equal consecutive sound fonts are
            // dropped before conversion.
            return service?.let { sequencerService ->
                SequencerFlow(sequencerService.projectState.filterNotNull()).distinctUntilChanged().asLiveData()
            } ?: EmptyLiveData.create()
        }

    }
}
