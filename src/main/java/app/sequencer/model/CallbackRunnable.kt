/*
 * Adapts a Kotlin function to Runnable, so each run calls it once.
 */
package app.sequencer.model

class CallbackRunnable(
    private val callback: () -> Unit
) :
    Runnable {

    override fun run() {
        callback.invoke()
    }
}
