/*
 * Serializable clock source that holds a tempo in bpm and passes true to its ClockSource parent
 * constructor.
 */
package net.raltenix.euclideansequencer.data.local.model

import kotlinx.serialization.Serializable

@Serializable
data class InternalClockSource(val bpm: Int) : ClockSource(true)
