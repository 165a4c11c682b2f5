/*
 * Snapshot of one pattern: size, pulses, offset, step list and renderer.
 */
package app.sequencer.state

import app.sequencer.model.PulseRenderer2

data class PatternState(
    val size: Int,
    val pulses: Int,
    val offset: Int,
    val steps: List<Boolean>?,
    val pulseRenderer: PulseRenderer2?
)
