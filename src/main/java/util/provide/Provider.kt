/*
 * Declares get, which returns a value of type T on each call.
 */
package util.provide

interface Provider<T> {
    fun get(): T
}
