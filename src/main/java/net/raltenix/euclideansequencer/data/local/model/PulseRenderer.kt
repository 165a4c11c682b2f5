/*
 * Stateless sealed base for pulse renderers, so kotlinx.serialization can encode and decode its
 * serializable subclasses polymorphically.
 */
package net.raltenix.euclideansequencer.data.local.model

import kotlinx.serialization.Serializable

@Serializable
sealed class PulseRenderer
