package app.sequencer.model

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt
import util.buffer.DoubleBuffer
import util.provide.Provider

/**
 * Derives a tempo from tap timestamps supplied by timeSource, using scope for the reset job.
 */
class BpmTapper (
    private val timeSource: Provider<Long>,
    private val scope: CoroutineScope,
) {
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

    /**
     * The first tap arms the tapper; each later tap adds its interval to the history and sets the
     * tempo of the average interval. 2.5 s after the last tap the tapper returns to idle.
     */
    fun tap() {
        val now = timeSource.get()
        if (tapCount > 0) {
            tapHistory.add((now - lastTapTime).toDouble())
            state.value = TapState.TappedState((TimeUnit.MINUTES.toNanos(1) / tapHistory.average()).roundToInt())
        } else {
            state.value = TapState.ArmedState
        }
        tapCount++
        lastTapTime = now
        tapJob?.cancel()
        tapJob = scope.launch { resetAfterDelay() }
    }

}
