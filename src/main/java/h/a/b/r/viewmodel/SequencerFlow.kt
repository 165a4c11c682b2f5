/*
 * Flow adapter that turns a project-state flow into a flow of sound fonts by wrapping the
 * downstream collector.
 */
package h.a.b.r.viewmodel

import app.sequencer.model.SoundFont as SoundFont2
import app.sequencer.state.ProjectState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits the sound font of every project state of the upstream flow.
 */
class SequencerFlow(
    private val upstream: Flow<ProjectState>
) : Flow<SoundFont2> {

    override suspend fun collect(collector: FlowCollector<SoundFont2>) {
        upstream.collect(Collector(collector))
    }

    /**
     * Each upstream state arrives here, and only its sound font goes downstream, suspending until
     * the downstream collector accepts it.
     */
    private class Collector(private val collector: FlowCollector<SoundFont2>) : FlowCollector<ProjectState> {

        override suspend fun emit(value: ProjectState) {
            collector.emit(value.soundFont)
        }
    }
}
