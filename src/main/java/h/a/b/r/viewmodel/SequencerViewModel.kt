package h.a.b.r.viewmodel

import android.app.Application
import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import app.sequencer.model.SoundFont2
import h.a.b.livedata.EmptyLiveData
import app.sequencer.state.ProjectState
import app.ui.load.SequencerServiceViewModel
import c.a.i2.j_2
import d.h.b.e_2
import net.raltenix.euclideansequencer.service.SequencerService

class SequencerViewModel(application: Application) :
    SequencerServiceViewModel(application) {

    /**
     * Follows the service: each new service value swaps in a fresh sound font stream.
     */
    val state: LiveData<SoundFont2> =
        e_2.Z(
            service,
            ServiceToStateMapper()
        )

    /**
     * Writes the font into the current project, then republishes a state built from it.
     */
    fun publish(soundFont: SoundFont2) {
        // Does nothing while no service is bound.
        service.d()?.let { sequencerService ->
            val project = sequencerService.project?.apply {
                this.soundFont = soundFont
            }
            // With no project loaded the state is set to null rather than left stale.
            sequencerService.projectState.value =
                if (project != null) ProjectState.fromProject(project) else null
        }
    }

    /**
     * Maps a null service to an empty source so observers always get a LiveData.
     */
    private class ServiceToStateMapper : Function<SequencerService?, LiveData<SoundFont2>> {
        override fun apply(service: SequencerService?): LiveData<SoundFont2> {
            return service?.let { sequencerService ->
                b.c.a.c.a.G0(SequencerFlow(j_2(sequencerService.projectState))).asLiveData()
            } ?: EmptyLiveData.create()
        }

    }
}
