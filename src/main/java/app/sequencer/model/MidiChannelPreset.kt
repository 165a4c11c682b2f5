/*
 * Holds the bank and program for one of the sixteen MIDI channels. writeMessages sends them as
 * bank select MSB, bank select LSB and then program change, because a bank select only takes
 * effect at the next program change.
 */
package app.sequencer.model

data class MidiChannelPreset(
    val channel: Int,
    val bank: Int,
    val preset: Int,
) {
    companion object {
        /**
         * Index 9, which is MIDI channel 10, gets bank 128; every other channel uses bank 0 and
         * program 0.
         */
        val PRESETS: List<MidiChannelPreset> = listOf(
            MidiChannelPreset(0,  0,   0),
            MidiChannelPreset(1,  0,   0),
            MidiChannelPreset(2,  0,   0),
            MidiChannelPreset(3,  0,   0),
            MidiChannelPreset(4,  0,   0),
            MidiChannelPreset(5,  0,   0),
            MidiChannelPreset(6,  0,   0),
            MidiChannelPreset(7,  0,   0),
            MidiChannelPreset(8,  0,   0),
            MidiChannelPreset(9,  128, 0),
            MidiChannelPreset(10, 0,   0),
            MidiChannelPreset(11, 0,   0),
            MidiChannelPreset(12, 0,   0),
            MidiChannelPreset(13, 0,   0),
            MidiChannelPreset(14, 0,   0),
            MidiChannelPreset(15, 0,   0),
        )
    }

    fun writeMessages(out:   MidiOutput) {
        // The bank is split into 7-bit halves: for bank 128, MSB = 128 shr 7 = 1 and LSB = 128 %
        // 128 = 0.
        val v = bank % 128
        val msb = byteArrayOf(
            (0xB0 + channel).toByte(),
            0x00,
            (bank shr 7).toByte(), // most-significant byte
        )
        val lsb = byteArrayOf(
            (0xB0 + channel).toByte(),
            0x20, // Bank LSB
            v.toByte(), // least-significant byte
        )
        // Program change is a two-byte message with no third data byte.
        val program = byteArrayOf(
            (0xC0 + channel).toByte(),
            preset.toByte()
        )
        out.send(msb)
        out.send(lsb)
        out.send(program)
    }
}
