/*
 * Holds the tick listeners in a copy-on-write list, so listeners can be added while a tick
 * iterates it.
 */
package app.sequencer.model

import java.util.concurrent.CopyOnWriteArrayList

sealed class ClockBase {
    val callbacks = CopyOnWriteArrayList<() -> Unit>()
}
