/*
 * Snapshot of one track: its id, label and patterns keyed by name key.
 */
package app.sequencer.state

import app.sequencer.model.NameKey
import app.sequencer.model.TrackId

data class SequenceState(
    val id: TrackId?,
    val name: String?,
    val patterns: Map<NameKey, PatternState>?
)
