/*
 * Flattens a name-key and pattern pair into one stored Euclidean pattern, writing the key's value
 * as trackId and converting the renderer through the injected mapper.
 */
package app.data.mapping

import app.sequencer.model.NameKey
import app.sequencer.model.NotePattern
import app.sequencer.model.PulseRenderer2
import net.raltenix.euclideansequencer.data.local.model.EuclideanPattern
import net.raltenix.euclideansequencer.data.local.model.PulseRenderer
import util.mapping.Mapper

class EuclideanPatternToModel(
    private val rendererMapper: Mapper<PulseRenderer2, PulseRenderer>
) : Mapper<Pair<NameKey, NotePattern>, EuclideanPattern> {
    override fun map(input: Pair<NameKey, NotePattern>): EuclideanPattern {
        // The key comes first in the pair, the same order that EuclideanPatternToDomain returns
        // and that Map.toList yields in SequenceToModel.
        val (trackNameKey, pattern) = input
        val pulseRenderer = rendererMapper.map(pattern.pulseRenderer)

        return EuclideanPattern(
            trackId = trackNameKey.value,
            size = pattern.size,
            pulses = pattern.pulses,
            offset = pattern.offset,
            pulseRenderer = pulseRenderer,
        )
    }
}
