/*
 * Serializable record pairing a string id with an integer channel.
 */
package net.raltenix.euclideansequencer.data.local.model

import kotlinx.serialization.Serializable

@Serializable
data class Track(
    val id: String,
    val channel: Int
)
