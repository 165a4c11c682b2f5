package app.sequencer.state

import app.sequencer.model.MidiOutput
import util.supply.Supplier

/**
 * Returns the sink it holds now; the holder may swap it while the clock thread reads it.
 */
class SinkProvider(@Volatile var sink: MidiOutput) : Supplier<MidiOutput> {

    override fun get(): MidiOutput {
        return sink
    }

}
