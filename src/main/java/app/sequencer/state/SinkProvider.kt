package app.sequencer.state

import app.sequencer.model.MidiOutput
import util.supply.Supplier

/**
 * Always returns the same sink it was built with.
 */
class SinkProvider(val sink: MidiOutput) : Supplier<MidiOutput> {

    override fun get(): MidiOutput {
        return sink
    }

}
