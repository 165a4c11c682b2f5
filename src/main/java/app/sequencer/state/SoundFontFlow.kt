/*
 * Turns a stream of project snapshots into a stream of sound font paths, one per snapshot, using
 * SoundFontFlowCollector.
 */
package app.sequencer.state

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import net.raltenix.euclideansequencer.service.SequencerService

class SoundFontFlow(private val flow: Flow<ProjectState>, val service: SequencerService) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        flow.collect(SoundFontFlowCollector(collector, this))
    }
}
