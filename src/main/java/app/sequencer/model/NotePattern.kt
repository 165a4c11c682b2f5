/*
 * A boolean step pattern built from size, pulses and offset, with methods that map tick indexes to
 * steps and note events.
 */
package app.sequencer.model

sealed class NotePattern {
    abstract var size: Int
    abstract var pulses: Int
    abstract var offset: Int
    abstract val pattern: BooleanArray
    abstract var pulseRenderer: PulseRenderer2
    abstract fun isNoteOnset(index: Int): Boolean
    abstract fun isQuantizePoint(index: Int): Boolean
    abstract fun indexAt(index: Int): Int
}
