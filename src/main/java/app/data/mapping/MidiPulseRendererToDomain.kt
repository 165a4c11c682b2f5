/*
 * Maps a stored MIDI pulse renderer to a note pulse renderer with the same key and velocity.
 */
package app.data.mapping

import app.sequencer.model.NotePulseRenderer
import app.sequencer.model.PulseRenderer2
import net.raltenix.euclideansequencer.data.local.model.MidiPulseRenderer
import net.raltenix.euclideansequencer.data.local.model.PulseRenderer
import util.mapping.Mapper

class MidiPulseRendererToDomain() : Mapper<PulseRenderer, PulseRenderer2> {
    override fun map(input: PulseRenderer): PulseRenderer2 {
        // This when has no else branch and is returned, so MidiPulseRenderer must be the only
        // PulseRenderer subtype; a new stored renderer type needs its own branch here.
        return when (input) {
            is MidiPulseRenderer -> NotePulseRenderer(
                key = input.key,
                velocity = input.velocity,
            )
        }
    }
}
