/*
 * Clock settings; the only kind shown is an internal clock with its run state and bpm.
 */
package app.sequencer.state

sealed class MidiClockState {
    data class Internal(val isRunning: Boolean, val bpm: Int) : MidiClockState()

}
