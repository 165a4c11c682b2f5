/*
 * Receives raw MIDI messages; callers such as NotePulseRenderer reuse the array after send
 * returns.
 */
package app.sequencer.model

interface MidiOutput {
    fun send(bytes: ByteArray)
}
