/*
 * Single shared Clock state built with running = false and holding no data.
 */
package app.clock

object StoppedClock : Clock(running = false)
