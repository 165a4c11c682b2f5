/*
 * Step kinds covering all four combinations of the active and tied flags.
 */
package h.a.b.r.f.pattern

sealed class Step(val active: Boolean, val tied: Boolean) {
    object SilenceHeld : Step(false, true)
    object PlayHeld : Step(true, true)
    object Silence : Step(false, false)
    object Play : Step(true, false)
}
