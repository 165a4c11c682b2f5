/*
 * A stateless singleton ClockSource whose isInternal is always false.
 */
package net.raltenix.euclideansequencer.data.local.model

import kotlinx.serialization.Serializable

@Serializable
object ExternalClockSource : ClockSource(isInternal = false)
