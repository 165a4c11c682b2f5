/*
 * Adapts a lambda into a LiveData observer, passing each changed value straight to the handler.
 */
package app.pattern.ui

import androidx.lifecycle.Observer

class CallbackObserver(
    private val handler: (Any?) -> Unit
) : Observer<Any?> {

    override fun onChanged(t: Any?) = handler(t)
}
