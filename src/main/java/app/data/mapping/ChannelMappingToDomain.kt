/*
 * Copies a stored channel mapping's channel, bank and preset into the sequencer's preset type;
 * ChannelMappingToModel copies the same three fields back.
 */
package app.data.mapping

import app.sequencer.model.MidiChannelPreset
import net.raltenix.euclideansequencer.data.local.model.ChannelMapping
import util.mapping.Mapper

class ChannelMappingToDomain : Mapper<ChannelMapping, MidiChannelPreset> {
    override fun map(input: ChannelMapping): MidiChannelPreset {
        return MidiChannelPreset(
            channel = input.channel,
            bank = input.bank,
            preset = input.preset,
        )
    }

}
