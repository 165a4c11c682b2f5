/*
 * Converts a stored sequence into a track: each stored pattern becomes a name-key and pattern
 * pair, and the pairs are collected into a map.
 */
package app.data.mapping

import app.sequencer.model.NameKey
import app.sequencer.model.NotePattern
import app.sequencer.model.Track as Track2
import net.raltenix.euclideansequencer.data.local.model.EuclideanPattern
import net.raltenix.euclideansequencer.data.local.model.Sequence
import util.mapping.ListMapper
import util.mapping.Mapper

class SequenceToDomain(
    patternMapper: Mapper<EuclideanPattern, Pair<NameKey, NotePattern>>
): Mapper<Sequence, Track2> {
    private val patternMapper = ListMapper(patternMapper)

    override fun map(input: Sequence): Track2 {
        // When two stored patterns share a trackId, toMap keeps only the last one, so earlier
        // duplicates are dropped without any error.
        val patterns = patternMapper.mapList(input.patterns).toMap()
        return Track2(
            id = input.id,
            label = input.name,
            patterns = patterns,
        )
    }
}
