/*
 * Maps each upstream project state to the clock the UI should show. Collecting this flow collects
 * the upstream through a wrapping collector. That collector emits exactly one clock per state, in
 * upstream order, and adds no buffering of its own.
 */
package app.sequencer.viewmodel

import app.sequencer.state.MidiClockState
import app.sequencer.state.ProjectState
import app.clock.Clock
import app.clock.LocalClock
import app.clock.StoppedClock
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MappingFlow(private val upstream: Flow<ProjectState>) : Flow<Clock> {
    override suspend fun collect(collector: FlowCollector<Clock>) {
        upstream.collect(MappingCollector(collector))
    }

    // Turns each project state into the clock shown by the UI.
    class MappingCollector(private val collector: FlowCollector<Clock>) :
        FlowCollector<ProjectState> {

        override suspend fun emit(value: ProjectState) {
            // Only an internal MIDI clock state gives a local clock, which carries its running
            // flag and BPM; every other value gives the stopped clock.
            val clock: Clock = when (val state = value.midiClockState) {
                is MidiClockState.Internal -> LocalClock(state.isRunning, state.bpm)
                else -> StoppedClock
            }
            collector.emit(clock)
        }
    }
}
