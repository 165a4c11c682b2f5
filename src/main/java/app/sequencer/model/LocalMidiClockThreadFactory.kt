/*
 * Creates the clock's threads, each named LocalMidiClock.
 */
package app.sequencer.model

import java.util.concurrent.ThreadFactory

object LocalMidiClockThreadFactory : ThreadFactory {
    override fun newThread(r: Runnable?): Thread =
        Thread(r, "LocalMidiClock")
}
