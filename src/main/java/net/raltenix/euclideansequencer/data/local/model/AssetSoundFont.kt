/*
 * A serializable SoundFont subtype that refers to its font only by file name.
 */
package net.raltenix.euclideansequencer.data.local.model

import kotlinx.serialization.Serializable

@Serializable
data class AssetSoundFont(
    val fileName: String
) : SoundFont()
