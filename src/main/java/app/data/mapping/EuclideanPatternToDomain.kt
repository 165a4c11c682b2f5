/*
 * Rebuilds a stored Euclidean pattern as a track-name key paired with a StrictNotePattern, so that
 * callers can collect lists of results into a map keyed by name.
 */
package app.data.mapping

import app.sequencer.model.NameKey
import app.sequencer.model.NotePattern
import app.sequencer.model.PulseRenderer2
import app.sequencer.model.StrictNotePattern
import net.raltenix.euclideansequencer.data.local.model.EuclideanPattern
import net.raltenix.euclideansequencer.data.local.model.PulseRenderer
import util.mapping.Mapper

class EuclideanPatternToDomain(
    private val rendererMapper: Mapper<PulseRenderer, PulseRenderer2>,
) : Mapper<EuclideanPattern, Pair<NameKey, NotePattern>> {
    override fun map(input: EuclideanPattern): Pair<NameKey, NotePattern> {
        val renderer = rendererMapper.map(input.pulseRenderer)
        // The stored trackId becomes the NameKey, and size, pulses and offset are passed to
        // StrictNotePattern exactly as stored.
        return NameKey(input.trackId) to StrictNotePattern(
            _size = input.size,
            _pulses = input.pulses,
            _offset = input.offset,
            pulseRenderer = renderer,
        )
    }
}
