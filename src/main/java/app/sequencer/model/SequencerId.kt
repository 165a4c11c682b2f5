/*
 * Id of a sequencer; equality, hash and printed form use only the string value.
 */
package app.sequencer.model

data class SequencerId(
    val value: String
) {
    override fun equals(other: Any?)= when(other) {
        is SequencerId -> value == other.value
        else -> false
    }

    override fun hashCode() = value.hashCode()

    override fun toString() = value
}
