/*
 * Holds a playback position: step index, current track and per-pattern positions. The sequencer
 * needs at least one track in trackOrder, or construction throws.
 */
package app.sequencer.model

class PlaybackCursor (
    val sequencer: Sequencer,
) {
    data class PlaybackState (
        val patternPositions: Map<NameKey, Int>,
    )
    var stepIndex = 0
    var trackId: String = sequencer.trackOrder[0].value
    val patternPositions: MutableMap<NameKey, Int> = LinkedHashMap()

}
