/*
 * Turns an instrument into a stored track, writing its identity value as the id and its program as
 * the channel.
 */
package app.data.mapping

import app.sequencer.model.Instrument
import net.raltenix.euclideansequencer.data.local.model.Track
import util.mapping.Mapper

class TrackToModel : Mapper<Instrument, Track> {
    override fun map(input: Instrument): Track {
        return Track(
            id = input.identity.value,
            channel = input.program,
        )
    }
}
