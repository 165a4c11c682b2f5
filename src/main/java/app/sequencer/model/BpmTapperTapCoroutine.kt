/*
 * Waits 2.5 seconds, then clears all tap data and returns the tapper to idle.
 */
package app.sequencer.model

import kotlinx.coroutines.delay

internal suspend fun BpmTapper.resetAfterDelay() {
    delay(2500)
    tapCount = 0
    lastTapTime = 0L
    tapHistory.clear()
    state.value = BpmTapper.TapState.IdleState
}
