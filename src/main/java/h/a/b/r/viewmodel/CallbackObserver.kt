/*
 * Observer that passes every changed value straight to a callback.
 */
package h.a.b.r.viewmodel

import androidx.lifecycle.Observer

class CallbackObserver(private val callback: (Any?) -> Unit) : Observer<Any?> {
    override fun onChanged(t: Any?) = callback(t)
}
