/*
 * Four singleton states covering each combination of the enabled and activated flags.
 */
package app.pattern.render

sealed class PulseState(val enabled: Boolean, val activated: Boolean) {
    object Disabled : PulseState(false, false)
    object Enabled : PulseState(true, false)
    object Activated : PulseState(false, true)
    object EnabledActive : PulseState(true, true)
}
