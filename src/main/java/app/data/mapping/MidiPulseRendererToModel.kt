/*
 * Maps a note pulse renderer back to a stored MIDI pulse renderer, carrying key and velocity
 * unchanged.
 */
package app.data.mapping

import app.sequencer.model.NotePulseRenderer
import app.sequencer.model.PulseRenderer2
import net.raltenix.euclideansequencer.data.local.model.MidiPulseRenderer
import net.raltenix.euclideansequencer.data.local.model.PulseRenderer
import util.mapping.Mapper

class MidiPulseRendererToModel() : Mapper<PulseRenderer2, PulseRenderer> {
    override fun map(input: PulseRenderer2): PulseRenderer {
        // This when has no else branch and is returned, so NotePulseRenderer must be the only
        // PulseRenderer2 subtype; any new domain renderer needs a branch here before this
        // compiles.
        return when (input) {
            is NotePulseRenderer -> MidiPulseRenderer(
                key = input.key,
                velocity = input.velocity,
            )
        }
    }
}
