/*
 * A serializable record that assigns a bank and preset to one channel.
 */
package net.raltenix.euclideansequencer.data.local.model

import kotlinx.serialization.Serializable

@Serializable
data class ChannelMapping(
    val channel: Int,
    val bank: Int,
    val preset: Int
) {
    init {
        // Channels outside 0..15 make check throw IllegalStateException, so construction and
        // deserialization both fail.
        check(channel in 0..15)
    }
}
