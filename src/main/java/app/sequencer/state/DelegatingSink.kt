/*
 * Forwards each MIDI message to whichever output the supplier returns at the moment of sending.
 */
package app.sequencer.state

import app.sequencer.model.MidiOutput
import util.supply.Supplier

class DelegatingSink(private val provider: Supplier<MidiOutput>) : MidiOutput {
    
    override fun send(bytes: ByteArray) = provider.get().send(bytes)
    
}
