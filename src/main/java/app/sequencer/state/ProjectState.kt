package app.sequencer.state

import app.sequencer.model.MidiChannelPreset
import app.sequencer.model.NameKey
import app.sequencer.model.SoundFont2
import app.sequencer.model.TrackId

/**
 * Sound font is the only non-null field; every collection may be absent.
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
