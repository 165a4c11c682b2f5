/*
 * Immutable pattern description: step count, pulse count, offset, optional renderer and program.
 */
package app.pattern.render

data class Pattern(
    val size: Int,
    val pulses: Int,
    val offset: Int,
    val pulseRenderer: PulseRenderer2?,
    val program: Int
)
