/*
 * A MIDI output that accepts and discards every message sent to it.
 */
package app.sequencer.state

import app.sequencer.model.MidiOutput

class NullSink : MidiOutput {
    
    override fun send(bytes: ByteArray) {
        //DO nothing
    }
    
}
