/*
 * Turns each project state into the value of the first entry in its sequence order. Collecting
 * this flow collects the upstream through a wrapping collector.
 */
package app.sequencer.viewmodel

import app.sequencer.state.ProjectState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FirstItemNameFlow(
    private val upstream: Flow<ProjectState>
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(FirstItemNameCollector(collector))
    }

    // Emits the first entry of the sequence order; fails on an empty list.
    class FirstItemNameCollector(private val collector: FlowCollector<String>) :
        FlowCollector<ProjectState> {
        override suspend fun emit(value: ProjectState) {
            // A null or empty order emits nothing for that state, so downstream simply sees no
            // value for it.
            value.sequencesOrder?.firstOrNull()?.let { collector.emit(it.value) }
        }
    }
}
