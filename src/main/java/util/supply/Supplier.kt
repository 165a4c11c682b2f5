/*
 * Declares get, which returns a value of type T, in the same shape as Provider.
 */
package util.supply

interface Supplier<T> {
    fun get(): T
}
