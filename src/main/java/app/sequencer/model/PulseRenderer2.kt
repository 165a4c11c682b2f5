/*
 * Writes the note-on and note-off messages for one pulse on a given channel.
 */
package app.sequencer.model

sealed class PulseRenderer2 {
    abstract fun writeNoteOn(out: MidiOutput, channel: Int)
    abstract fun writeNoteOff(out: MidiOutput, channel: Int)
}
