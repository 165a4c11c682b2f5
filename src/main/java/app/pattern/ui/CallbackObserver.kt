package app.pattern.ui

import d.q.d0

/**
 * Forwards each observed value, null included, to the handler unchanged.
 */
class CallbackObserver(
    private val handler: (Any?) -> Unit
) : d0<Any?> {

    override fun a(t: Any?) = handler(t)
}
