/*
 * Converts a track back into a stored sequence, writing the identity value as id, the label as
 * name, and each entry of the pattern map as one stored pattern.
 */
package app.data.mapping

import app.sequencer.model.NameKey
import app.sequencer.model.NotePattern
import app.sequencer.model.Track as Track2
import net.raltenix.euclideansequencer.data.local.model.EuclideanPattern
import net.raltenix.euclideansequencer.data.local.model.Sequence
import util.mapping.ListMapper
import util.mapping.Mapper

class SequenceToModel(
    patternMapper: Mapper<Pair<NameKey, NotePattern>, EuclideanPattern>
) : Mapper<Track2, Sequence> {
    private val patternMapper = ListMapper(patternMapper)

    override fun map(input: Track2): Sequence {
        // Map.toList produces key-value pairs in the map's iteration order, and that order becomes
        // the order of the stored patterns.
        val patterns = patternMapper.mapList(input.patterns.toList())
        return Sequence(
            id = input.identity.value,
            name = input.label,
            patterns = patterns,
        )
    }
}
