/*
 * Closed base type for clock states; each subclass fixes a running flag at construction.
 */
package app.clock

sealed class Clock(running: Boolean)
