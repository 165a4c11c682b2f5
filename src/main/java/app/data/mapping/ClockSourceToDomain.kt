/*
 * Converts a stored clock source into the sequencer's clock: an internal source becomes a local
 * MIDI clock with the same bpm.
 */
package app.data.mapping

import app.sequencer.model.ClockBase
import app.sequencer.model.LocalMidiClock
import net.raltenix.euclideansequencer.data.local.model.ClockSource
import net.raltenix.euclideansequencer.data.local.model.InternalClockSource
import util.mapping.Mapper

class ClockSourceToDomain : Mapper<ClockSource, ClockBase> {
    override fun map(input: ClockSource): ClockBase {
        return when (input) {
            is InternalClockSource -> LocalMidiClock(
                bpm = input.bpm,
            )
            else -> { throw IllegalStateException() }
        }
    }
}
