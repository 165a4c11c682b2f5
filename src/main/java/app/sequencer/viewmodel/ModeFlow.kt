/*
 * Produces the same clock stream as the mapping flow in this package. Each project state collected
 * from upstream is wrapped by its own collector and yields exactly one clock, emitted downstream
 * as soon as it arrives.
 */
package app.sequencer.viewmodel

import app.sequencer.state.MidiClockState
import app.sequencer.state.ProjectState
import app.clock.Clock
import app.clock.LocalClock
import app.clock.StoppedClock
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ModeFlow(private val upstream: Flow<ProjectState>) : Flow<Clock> {
    override suspend fun collect(collector: FlowCollector<Clock>) {
        upstream.collect(ModeCollector(collector))
    }

    // Turns each project state into the clock shown by the UI.
    class ModeCollector(private val collector: FlowCollector<Clock>) : FlowCollector<ProjectState> {
        override suspend fun emit(value: ProjectState) {
            // An internal state keeps its running flag and tempo, while any other clock state
            // collapses to the single stopped clock object.
            val clock: Clock = when (val state = value.midiClockState) {
                is MidiClockState.Internal -> LocalClock(state.isRunning, state.bpm)
                else -> StoppedClock
            }
            collector.emit(clock)
        }
    }
}
