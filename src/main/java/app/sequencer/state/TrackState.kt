package app.sequencer.state

/**
 * Holds only the channel number; its range is not checked here.
 */
data class TrackState(
    val channel: Int
)
