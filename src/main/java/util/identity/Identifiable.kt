/*
 * Marks a type that exposes an identity value of type TIdentity.
 */
package util.identity

interface Identifiable<TIdentity> {
    val identity: TIdentity
}
