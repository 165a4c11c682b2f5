/*
 * Flow that relays each project state from upstream as the state's name, through a collector that
 * wraps the downstream one.
 */
package app.sequencer.ui

import app.sequencer.state.ProjectState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SequenceIdFlow(
    private val upstream: Flow<ProjectState>
) : Flow<String?> {

    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(SequenceIdFlowCollector(collector))
    }

    class SequenceIdFlowCollector(val downstream: FlowCollector<String?>) : FlowCollector<ProjectState> {
        override suspend fun emit(value: ProjectState) {
            // Emits the name, possibly null, for every upstream state, including repeats.
            downstream.emit(value.name)
        }
    }
}
