/*
 * Serializable Quantizer subtype with one integer duration, which alone decides data-class
 * equality.
 */
package net.raltenix.euclideansequencer.data.local.model

import kotlinx.serialization.Serializable

@Serializable
data class SixteenthNoteStrictQuantizer(
    val duration: Int
) : Quantizer()
