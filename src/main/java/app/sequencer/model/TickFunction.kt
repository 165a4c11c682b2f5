package app.sequencer.model

/* Function value that forwards each tick to the clock's scheduler callback. */
internal class TickFunction(private val clock: LocalMidiClock) : () -> Unit {
    override fun invoke() {
        clock.schedulerCallback()
    }
}
