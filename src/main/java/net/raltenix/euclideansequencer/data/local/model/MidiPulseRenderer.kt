/*
 * Serializable PulseRenderer variant carrying a MIDI key and velocity as plain Ints, with no range
 * checks.
 */
package net.raltenix.euclideansequencer.data.local.model

import kotlinx.serialization.Serializable

@Serializable
data class MidiPulseRenderer(
    val key: Int,
    val velocity: Int
) : PulseRenderer()
