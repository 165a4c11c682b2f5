/*
 * Builds a fresh Sequencer with a random UUID id, a new LocalMidiClock, the sixteen channel
 * presets and the default built-in sound font. It then adds one track with a pattern for each
 * instrument already present, which is none here because no instrument list is passed.
 */
package app.sequencer

import app.sequencer.model.LocalMidiClock
import app.sequencer.model.MidiChannelPreset
import app.sequencer.model.Sequencer
import app.sequencer.model.SoundFont
import app.sequencer.model.Track
import app.sequencer.model.TrackId
import java.util.UUID

class SequencerFactory() {

        fun createSequencer(): Sequencer {
            return Sequencer(
                id = UUID.randomUUID().toString(),
                clock = LocalMidiClock(),
                channelPresets = MidiChannelPreset.PRESETS.toTypedArray(),
                soundFont = SoundFont.BuiltInSoundFont.ChaosSoundFont.DEFAULT,
            ).apply {
                val trackId = UUID.randomUUID().toString()
                this.tracks[TrackId(trackId)] = Track(
                    id = trackId,
                    patterns = emptyMap(),
                ).also { track ->
                    instruments.values.forEach {
                        track.addPattern(it.identity.value)
                    }
                }
                // The constructor's checks ran on empty collections, so the same id must go into
                // both tracks and trackOrder here.
                this.trackOrder.add(TrackId(trackId))
            }
        }
}
