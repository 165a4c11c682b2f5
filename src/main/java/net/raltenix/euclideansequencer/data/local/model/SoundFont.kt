/*
 * Sealed serializable root, so kotlinx.serialization encodes its subclasses polymorphically with a
 * type discriminator.
 */
package net.raltenix.euclideansequencer.data.local.model

import kotlinx.serialization.Serializable

@Serializable
sealed class SoundFont
