/*
 * Wraps a name as a map key; equality, hash and toString use only the string.
 */
package app.sequencer.model

data class NameKey(
    val value: String
) {
    override fun equals(other: Any?)= when(other) {
        is NameKey -> value == other.value
        else -> false
    }

    override fun hashCode() = value.hashCode()

    override fun toString() = value
}
