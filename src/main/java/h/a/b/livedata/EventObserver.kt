package h.a.b.livedata

import androidx.lifecycle.Observer

/**
 * Passes the content of each event to [onEvent] at most once.
 */
class EventObserver<T>(private val onEvent: (T) -> Unit) : Observer<Any?> {

    override fun onChanged(t: Any?) {
        (t as ConsumableEvent<T>?)?.let { event ->
            if (!event.handled) {
                // Marked before delivery so a re-entrant or later observer skips it.
                event.handled = true
                // Null content is consumed without calling the handler.
                event.content?.let { onEvent(it) }
            }
        }
    }
}
