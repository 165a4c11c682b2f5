/*
 * Serializable record holding an id, an optional name that defaults to null, and an ordered list
 * of patterns.
 */
package net.raltenix.euclideansequencer.data.local.model

import kotlinx.serialization.Serializable

@Serializable
data class Sequence(
    val id: String,
    val name: String? = null,
    val patterns: List<EuclideanPattern>
)
