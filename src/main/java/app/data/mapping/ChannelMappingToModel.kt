/*
 * Copies channel, bank and preset from the sequencer's channel preset into a stored channel
 * mapping, so a round trip with ChannelMappingToDomain keeps all three values.
 */
package app.data.mapping

import app.sequencer.model.MidiChannelPreset
import net.raltenix.euclideansequencer.data.local.model.ChannelMapping
import util.mapping.Mapper

class ChannelMappingToModel : Mapper<MidiChannelPreset, ChannelMapping> {
    override fun map(input: MidiChannelPreset): ChannelMapping {
        return ChannelMapping(
            channel = input.channel,
            bank = input.bank,
            preset = input.preset,
        )
    }
}
