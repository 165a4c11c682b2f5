/*
 * Builds the display model for one sequence from the project state and the current playback
 * positions. Each pattern of the sequence becomes a list of Step values that marks played steps
 * and the step under that pattern's cursor. The list is then wrapped as an instrument or
 * percussion pattern, depending on its track's channel. Returns null when the sequence is missing,
 * and throws when a pattern's track, renderer, channel preset or instrument cannot be resolved.
 */
package app.sequencer.ui

import app.midi.Instrument
import app.midi.Note
import app.midi.Percussion
import app.sequencer.model.NotePulseRenderer
import app.sequencer.model.PlaybackCursor
import app.sequencer.model.TrackId
import app.sequencer.state.ProjectState
import h.a.b.r.f.pattern.InstrumentPattern
import h.a.b.r.f.pattern.PercussionPattern
import h.a.b.r.f.pattern.Sequence as Sequence2
import h.a.b.r.f.pattern.Step

fun buildPatternList(projectState: ProjectState, cursor: PlaybackCursor.PlaybackState?, sequenceId: String): Sequence2? {
    // Sequences are keyed by TrackId, so the sequence id string is wrapped before the lookup.
    val sequence = projectState.sequences?.get(TrackId(sequenceId)) ?: return null
    return Sequence2(
        sequenceId,
        sequence.name ?: "",
        sequence.patterns.orEmpty().entries.mapTo(ArrayList()) { patternEntry ->
            val positionCursor = cursor?.patternPositions?.get(patternEntry.key)
            val pattern = patternEntry.value
            // Example: steps [true, false, true] with the cursor at 1 give [Play, SilenceHeld,
            // Play]; with no cursor they give [Play, Silence, Play].
            val steps = pattern.steps.orEmpty().mapIndexed { stepIndex, isPlay ->
                when {
                    isPlay -> {
                        if (positionCursor != null && stepIndex == positionCursor) {
                            Step.PlayHeld
                        } else {
                            Step.Play
                        }
                    }
                    positionCursor == null || stepIndex != positionCursor -> Step.Silence
                    else -> Step.SilenceHeld
                }
            }
            val track = projectState.tracks?.get(patternEntry.key) ?: throw IllegalStateException()
            when (val pulseRenderer = pattern.pulseRenderer) {
                is NotePulseRenderer -> {
                    // channel index 9 is the General MIDI percussion channel
                    if (track.channel != 9) {
                        val preset = projectState.channelPresets!![track.channel]
                        InstrumentPattern(
                            patternEntry.key.value,
                            ArrayList(steps),
                            Instrument.values().find {
                                it.programNumber == preset.preset
                            }?.resourceId ?: throw IllegalArgumentException(),
                            Note.fromMidiNumber(pulseRenderer.key).label
                        )
                    } else {
                        PercussionPattern(
                            patternEntry.key.value,
                            ArrayList(steps),
                            Percussion.fromMidiNumber(pulseRenderer.key).resourceId
                        )
                    }
                }
                null -> throw IllegalStateException()
            }
        }
    )
}
