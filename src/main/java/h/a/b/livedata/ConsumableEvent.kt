/*
 * Wraps a value with a flag that marks it as already consumed.
 */
package h.a.b.livedata

class ConsumableEvent<T>(val content: T) {

    var handled = false
}
