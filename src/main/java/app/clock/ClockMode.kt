/*
 * Closed two-state mode whose On and Off singletons allow exhaustive when checks.
 */
package app.clock

sealed class ClockMode {
    object On : ClockMode()
    object Off : ClockMode()
}
