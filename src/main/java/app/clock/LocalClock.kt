/*
 * Clock state holding isRunning and bpm values; it always passes running = true to Clock.
 */
package app.clock

data class LocalClock(
    val isRunning: Boolean,
    val bpm: Int
) : Clock(running = true)
