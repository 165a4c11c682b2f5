/*
 * Observer adapter that forwards each changed value to the wrapped function unchanged.
 */
package app.sequencer.ui

import androidx.lifecycle.Observer

class FunctionObserver(val function: (value: Any?) -> Unit) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        function(value)
    }
}
