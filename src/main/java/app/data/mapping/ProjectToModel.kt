/*
 * Flattens a Sequencer into a stored Project and mirrors ProjectToDomain. Tracks, instruments and
 * channel presets are converted as lists through wrapped element mappers, and the clock and sound
 * font are converted one at a time. The explicit track order is written to sequencesOrder as plain
 * values.
 */
package app.data.mapping

import app.sequencer.model.ClockBase
import app.sequencer.model.Instrument
import app.sequencer.model.MidiChannelPreset
import app.sequencer.model.Sequencer
import app.sequencer.model.SoundFont as SoundFont2
import app.sequencer.model.Track as Track2
import net.raltenix.euclideansequencer.data.local.model.ChannelMapping
import net.raltenix.euclideansequencer.data.local.model.ClockSource
import net.raltenix.euclideansequencer.data.local.model.Project
import net.raltenix.euclideansequencer.data.local.model.Sequence
import net.raltenix.euclideansequencer.data.local.model.SoundFont
import net.raltenix.euclideansequencer.data.local.model.Track
import util.mapping.ListMapper
import util.mapping.Mapper

class ProjectToModel(
    sequenceMapper: Mapper<Track2, Sequence>,
    private val clockSourceMapper: Mapper<ClockBase, ClockSource>,
    channelMappingMapper: Mapper<MidiChannelPreset, ChannelMapping>,
    trackMapper: Mapper<Instrument, Track>,
    private val soundFontMapper: Mapper<SoundFont2, SoundFont>,
) : Mapper<Sequencer, Project> {
    private val sequenceMapper = ListMapper(sequenceMapper)
    private val channelMappingMapper = ListMapper(channelMappingMapper)
    private val trackMapper = ListMapper(trackMapper)

    override fun map(input: Sequencer): Project {
        // Tracks and instruments are read from map values, so their stored list order follows each
        // map's iteration order; only sequencesOrder records the intended track order.
        val sequences = sequenceMapper.mapList(input.tracks.values.toList())
        val sequencesOrder = input.trackOrder.map { it.value }
        val clockSource = clockSourceMapper.map(input.clock)
        // All channel presets are always written, so a project loaded with the default presets
        // saves them explicitly, and a later load finds a non-null channelMappings.
        val channelMappings = channelMappingMapper.mapList(input.channelPresets.toList())
        val tracks = trackMapper.mapList(input.instruments.values.toList())
        val soundFont = soundFontMapper.map(input.soundFont)
        return Project(
            id = input.identity.value,
            name = input.name,
            sequences = sequences,
            sequencesOrder = sequencesOrder,
            tracks = tracks,
            clockSource = clockSource,
            channelMappings = channelMappings,
            soundFont = soundFont,
        )
    }

}
