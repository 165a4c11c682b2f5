/*
 * Bases equality only on identity, so any Identifiable with an equal identity counts as equal, and
 * a null identity hashes to 0.
 */
package util.identity

open class Identity<TIdentity>(
        override val identity: TIdentity
) : Identifiable<TIdentity> {

    override fun equals(other: Any?): Boolean {
        if (other is Identifiable<*>) {
            return identity == other.identity
        }
        return false
    }

    override fun hashCode(): Int {
        return identity?.hashCode() ?: 0
    }
}
