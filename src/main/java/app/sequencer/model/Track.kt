/*
 * A track with named patterns kept in insertion order. addPattern stores a new default pattern
 * under the name, replacing any existing one, and returns it.
 */
package app.sequencer.model

import util.identity.Identity
import java.util.Collections

class Track(
    id: String,
    var label: String? = null,
    patterns: Map<NameKey, NotePattern>,
) : Identity<TrackId>(TrackId(id)) {
    val patterns = Collections.synchronizedMap(LinkedHashMap(patterns))

    fun addPattern(name: String): NotePattern =
        StrictNotePattern(
            pulseRenderer = NotePulseRenderer(37, 127)
        ).also { patterns[NameKey(name)] = it }
}
