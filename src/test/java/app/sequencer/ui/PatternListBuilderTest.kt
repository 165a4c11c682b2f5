/*
 * Checks that buildPatternList turns a project state and a playback cursor into rows for the
 * pattern screen. Each step becomes a Step value, with a Held variant where the cursor stands.
 * Patterns on channel 9 become percussion rows, and those on other channels become instrument rows
 * named from the channel's preset.
 */
package app.sequencer.ui

import app.midi.Instrument
import app.midi.Percussion
import app.sequencer.SequencerFactory
import app.sequencer.model.NameKey
import app.sequencer.model.NotePulseRenderer
import app.sequencer.model.PlaybackCursor
import app.sequencer.state.toProjectState
import h.a.b.r.f.pattern.InstrumentPattern
import h.a.b.r.f.pattern.PercussionPattern
import h.a.b.r.f.pattern.Step
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class PatternListBuilderTest {
    @Test
    fun stepsAndPlayingPositionMapToRowsAndChannel9IsPercussion() {
        val project = SequencerFactory().createSequencer()
        val track = project.tracks.values.first()
        project.instruments[NameKey("drum")] = app.sequencer.model.Instrument("drum", 9)
        project.instruments[NameKey("keys")] = app.sequencer.model.Instrument("keys", 3)
        track.addPattern("drum").apply { size = 4; pulses = 2 }
        track.addPattern("keys").apply { size = 4; pulses = 1; pulseRenderer = NotePulseRenderer(60, 90) }
        project.channelPresets[3] = app.sequencer.model.MidiChannelPreset(3, 0, 25)
        // The cursor stands on step 2 of drum and step 1 of keys, which show as PlayHeld and
        // SilenceHeld below.
        val cursor = PlaybackCursor.PlaybackState(mapOf(NameKey("drum") to 2, NameKey("keys") to 1))

        val sequence = buildPatternList(project.toProjectState(), cursor, track.identity.value)!!

        val drum = sequence.patterns[0] as PercussionPattern
        assertEquals(listOf(Step.Play, Step.Silence, Step.PlayHeld, Step.Silence), drum.steps)
        assertEquals(Percussion.SideStickRimshot.resourceId, drum.percussionResId)
        val keys = sequence.patterns[1] as InstrumentPattern
        assertEquals(listOf(Step.Play, Step.SilenceHeld, Step.Silence, Step.Silence), keys.steps)
        // Preset 25 set on channel 3 picks the Instrument at index 25 for the keys row.
        assertEquals(Instrument.values()[25].resourceId, keys.presetResId)
        // An unknown sequence id gives null, and a null cursor is accepted.
        assertNull(buildPatternList(project.toProjectState(), null, "no such sequence"))
    }
}
