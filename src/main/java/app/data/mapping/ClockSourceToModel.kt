/*
 * Turns the sequencer's clock into a stored clock source that carries only the bpm.
 */
package app.data.mapping

import app.sequencer.model.ClockBase
import app.sequencer.model.LocalMidiClock
import net.raltenix.euclideansequencer.data.local.model.ClockSource
import net.raltenix.euclideansequencer.data.local.model.InternalClockSource
import util.mapping.Mapper

class ClockSourceToModel : Mapper<ClockBase, ClockSource> {
    override fun map(input: ClockBase): ClockSource {
        // This when is the return value and has no else branch, so adding another ClockBase
        // subtype stops it compiling until that type gets a branch.
        return when (input) {
            is LocalMidiClock -> InternalClockSource(
                bpm = input.bpm,
            )
        }
    }
}
