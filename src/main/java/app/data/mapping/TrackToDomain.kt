/*
 * Turns a stored track into an instrument, using the track id as the instrument name and the
 * channel as its program.
 */
package app.data.mapping

import app.sequencer.model.Instrument
import net.raltenix.euclideansequencer.data.local.model.Track
import util.mapping.Mapper

class TrackToDomain : Mapper<Track, Instrument> {
    override fun map(input: Track): Instrument {
        return Instrument(
            name = input.id,
            program = input.channel,
        )
    }
}
