/*
 * A serializable sealed base for clock sources, where each subtype fixes whether it is internal.
 */
package net.raltenix.euclideansequencer.data.local.model

import kotlinx.serialization.Serializable

@Serializable
sealed class ClockSource(val isInternal: Boolean)
