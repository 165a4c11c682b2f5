/*
 * Pulse renderer carrying only a note and velocity, with no channel field.
 */
package app.pattern.render

data class PercussionPulseRenderer(val note: Int, val velocity: Int) : PulseRenderer2()
