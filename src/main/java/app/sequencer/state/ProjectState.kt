/*
 * Holds an immutable snapshot of a sequencer project: sequences keyed by track id with their
 * patterns, instrument settings keyed by name key, clock settings and channel presets. The
 * extension function builds it from a live Sequencer, copying the track order, the steps and the
 * presets into new lists. Later edits to the sequencer therefore do not change a snapshot already
 * taken.
 */
package app.sequencer.state

import app.sequencer.model.MidiChannelPreset
import app.sequencer.model.NameKey
import app.sequencer.model.LocalMidiClock
import app.sequencer.model.Sequencer
import app.sequencer.model.SoundFont as SoundFont2
import app.sequencer.model.TrackId

/**
 * Only soundFont is non-null. midiClockState stays null whenever the sequencer's clock is not a
 * LocalMidiClock. Each TrackState's channel receives the instrument's program value.
 */
data class ProjectState(
    val name: String?,
    val soundFont: SoundFont2,
    val sequencesOrder: List<TrackId>?,
    val sequences: Map<TrackId, SequenceState>?,
    val tracks: Map<NameKey, TrackState>?,
    val midiClockState: MidiClockState?,
    val channelPresets: List<MidiChannelPreset>?
)

/**
 * An immutable snapshot of [this] project, equal to another snapshot of the same content.
 */
fun Sequencer.toProjectState(): ProjectState = ProjectState(
    name = name,
    soundFont = soundFont,
    sequencesOrder = trackOrder.toList(),
    sequences = tracks.mapValues { (id, track) ->
        SequenceState(id, track.label, track.patterns.mapValues { (_, pattern) ->
            PatternState(pattern.size, pattern.pulses, pattern.offset, pattern.pattern.toList(), pattern.pulseRenderer)
        })
    },
    tracks = instruments.mapValues { (_, instrument) -> TrackState(instrument.program) },
    midiClockState = (clock as? LocalMidiClock)?.let { MidiClockState.Internal(it.isRunning, it.bpm) },
    channelPresets = channelPresets.toList()
)
