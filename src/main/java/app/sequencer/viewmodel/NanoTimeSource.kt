/*
 * Supplies the current monotonic nanosecond reading, meant only for measuring elapsed time.
 */
package app.sequencer.viewmodel

import util.provide.Provider

class NanoTimeSource : Provider<Long> {
    override fun get(): Long = System.nanoTime()
}
