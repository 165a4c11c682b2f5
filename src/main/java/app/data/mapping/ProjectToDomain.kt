/*
 * Assembles a whole Sequencer from a stored Project by handing each part to an injected mapper.
 * Sequences, tracks and channel mappings go through element mappers wrapped to convert lists,
 * while the clock and sound font are mapped one at a time. The stored sequence order becomes
 * TrackId values and is passed as the initial order, separately from the track list.
 * ProjectToModel performs the reverse conversion with the mirror set of mappers.
 */
package app.data.mapping

import app.sequencer.model.ClockBase
import app.sequencer.model.Instrument
import app.sequencer.model.MidiChannelPreset
import app.sequencer.model.Sequencer
import app.sequencer.model.SoundFont as SoundFont2
import app.sequencer.model.Track as Track2
import app.sequencer.model.TrackId
import net.raltenix.euclideansequencer.data.local.model.ChannelMapping
import net.raltenix.euclideansequencer.data.local.model.ClockSource
import net.raltenix.euclideansequencer.data.local.model.Project
import net.raltenix.euclideansequencer.data.local.model.Sequence
import net.raltenix.euclideansequencer.data.local.model.SoundFont
import net.raltenix.euclideansequencer.data.local.model.Track
import util.mapping.ListMapper
import util.mapping.Mapper

class ProjectToDomain(
    sequenceMapper: Mapper<Sequence, Track2>,
    private val clockSourceMapper: Mapper<ClockSource, ClockBase>,
    channelMappingMapper: Mapper<ChannelMapping, MidiChannelPreset>,
    trackMapper: Mapper<Track, Instrument>,
    private val soundFontMapper: Mapper<SoundFont?, SoundFont2>,
) : Mapper<Project, Sequencer> {
    /**
     * Each element mapper from the constructor is wrapped once here so that map can convert whole
     * lists; the constructor parameters share these names and serve only for this wrapping.
     */
    private val sequenceMapper = ListMapper(sequenceMapper)
    private val channelMappingMapper = ListMapper(channelMappingMapper)
    private val trackMapper = ListMapper(trackMapper)

    override fun map(input: Project): Sequencer {
        val sequences = sequenceMapper.mapList(input.sequences)
        val trackOrder = input.sequencesOrder.map { TrackId(it) }
        val clock = clockSourceMapper.map(input.clockSource)
        // A null channelMappings falls back to MidiChannelPreset.PRESETS, but an empty non-null
        // list stays empty and does not pick up the defaults.
        val presets = input.channelMappings?.let { channelMappingMapper.mapList(it) }
            ?: MidiChannelPreset.PRESETS
        val channelPresets = presets.toTypedArray()
        val instruments = trackMapper.mapList(input.tracks)
        // The stored soundFont may be null; the mapper accepts a nullable input, so a project
        // without one still gets a domain sound font.
        val soundFont = soundFontMapper.map(input.soundFont)
        return Sequencer(
            id = input.id,
            name = input.name,
            trackList = sequences,
            initialTrackOrder = trackOrder,
            instrumentList = instruments,
            clock = clock,
            channelPresets = channelPresets,
            soundFont = soundFont,
        )
    }
}
