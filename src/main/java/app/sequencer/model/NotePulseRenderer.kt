/*
 * Renders a pulse as a fixed key and velocity, writing note-on and note-off messages.
 */
package app.sequencer.model

data class NotePulseRenderer(
    val key: Int,
    val velocity: Int,
) : PulseRenderer2() {
    /**
     * One buffer serves both writes, so each message must be consumed before the next write.
     */
    private val buffer = ByteArray(3)

    override fun writeNoteOff(out: MidiOutput, channel: Int) {
        buffer[0] = (0x80 + channel).toByte()
        buffer[1] = key.toByte()
        buffer[2] = 0
        out.send(buffer)
    }

    override fun writeNoteOn(out: MidiOutput, channel: Int) {
        buffer[0] = (0x90 + channel).toByte()
        buffer[1] = key.toByte()
        buffer[2] = velocity.toByte()
        out.send(buffer)
    }
}
