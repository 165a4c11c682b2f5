/*
 * A serializable SoundFont subtype that locates its font by a path string.
 */
package net.raltenix.euclideansequencer.data.local.model

import kotlinx.serialization.Serializable

@Serializable
data class ExternalSoundFont(
    val path: String
) : SoundFont()
