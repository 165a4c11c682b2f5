/*
 * Adapts a plain callback into a LiveData observer that passes each value through unchanged.
 */
package app.sequencer.viewmodel

import androidx.lifecycle.Observer

class LiveDataObserver(private val callback: (Any?) -> Unit) : Observer<Any?> {
    override fun onChanged(value: Any?) = callback(value)
}
