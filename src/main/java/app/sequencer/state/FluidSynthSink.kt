/*
 * Sends each whole MIDI byte array, from offset zero, to the FluidSynth service.
 */
package app.sequencer.state

import app.sequencer.model.MidiOutput
import net.raltenix.fluidsynth.FluidSynthService

class FluidSynthSink(val synth: FluidSynthService) : MidiOutput {
    
    override fun send(bytes: ByteArray) = synth.send(bytes, 0, bytes.size)
    
}
