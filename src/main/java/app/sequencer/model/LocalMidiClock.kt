/*
 * Turns scheduler wake-ups into ticks at 24 per beat. schedulerCallback adds the elapsed
 * nanoseconds to an accumulator, fires every callback once per full tick interval held, and keeps
 * the remainder.
 */
package app.sequencer.model

import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

class LocalMidiClock(
    bpm: Int = 120
) : ClockBase() {
    var executor: ScheduledExecutorService? = null
    val isRunning: Boolean
        get() = executor?.isShutdown?.not() ?: false

    /**
     * At 120 bpm this is 60,000,000,000 / 2880 = 20,833,333 ns per tick.
     */
    var tickIntervalNanos: Long = TimeUnit.MINUTES.toNanos(1) / (bpm * 24)
    var bpm: Int = bpm

    var lastTickNanos = 0L
    var accumulatedNanos = 0L

    fun stop() {
        if(!isRunning) return

        executor?.shutdownNow()
        executor = null
    }

    internal fun schedulerCallback() {
        val nowNanos = System.nanoTime()

        // The first call only records the time and fires nothing.
        if (lastTickNanos != 0L)
            accumulatedNanos += nowNanos - lastTickNanos

        while (accumulatedNanos >= tickIntervalNanos) {
            callbacks.forEach { c -> c.invoke() }
            accumulatedNanos -= tickIntervalNanos
        }

        lastTickNanos = nowNanos
    }
}
