/*
 * Serializable pattern settings for a track: size, pulse count, offset and a PulseRenderer, with
 * no range checks applied here.
 */
package net.raltenix.euclideansequencer.data.local.model

import kotlinx.serialization.Serializable

@Serializable
data class EuclideanPattern(
    val trackId: String,
    val size: Int,
    val pulses: Int,
    val offset: Int,
    val pulseRenderer: PulseRenderer
)
