package app.sequencer.model

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import util.buffer.DoubleBuffer
import util.provide.Provider

/**
 * Derives a tempo from tap timestamps supplied by timeSource, using scope for the reset job.
 */
class BpmTapper (
    private val timeSource: Provider<Long>,
    private val scope: CoroutineScope,
) {
    companion object

    sealed class TapState {
        object IdleState : TapState()
        object ArmedState : TapState()
        /**
         * Carries the tempo computed from the taps, in beats per minute.
         */
        class TappedState(val bpm: Int) : TapState()
    }

    var tapCount = 0
    var lastTapTime: Long = 0L
    private var tapJob: Job? = null
    /**
     * Holds up to three recent tap measurements.
     */
    val tapHistory = DoubleBuffer(3)
    val state: MutableStateFlow<TapState> = MutableStateFlow(TapState.IdleState)

}
