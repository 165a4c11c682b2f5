/*
 * Pulse renderer carrying a channel, note and velocity for instrument playback.
 */
package app.pattern.render

data class InstrumentPulseRenderer(val channel: Int, val note: Int, val velocity: Int) : PulseRenderer2()
