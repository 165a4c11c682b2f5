/*
 * Lists selectable MIDI channels, pairing each with a string resource and a zero-based
 * channelNumber; names count from one, so Channel1 carries 0 and midi_channel_0.
 */
package app.midi

import androidx.annotation.StringRes
import net.raltenix.euclideansequencer.R

enum class MidiChannel(
    @StringRes val resourceId: Int,
    val channelNumber: Int // 0 to 15
) {
    Channel1(R.string.midi_channel_0, 0),
    Channel2(R.string.midi_channel_1, 1),
    Channel3(R.string.midi_channel_2, 2),
    Channel4(R.string.midi_channel_3, 3),
    Channel5(R.string.midi_channel_4, 4),
    Channel6(R.string.midi_channel_5, 5),
    Channel7(R.string.midi_channel_6, 6),
    Channel8(R.string.midi_channel_7, 7),
    /**
     * Past this entry channelNumber skips 9, so from Channel11 on the ordinal is one below
     * channelNumber (Channel11: ordinal 9, number 10), leaving 15 entries in all.
     */
    Channel9(R.string.midi_channel_8, 8),

    // no entry for Channel10 (9)
    Channel11(R.string.midi_channel_10, 10),
    Channel12(R.string.midi_channel_11, 11),
    Channel13(R.string.midi_channel_12, 12),
    Channel14(R.string.midi_channel_13, 13),
    Channel15(R.string.midi_channel_14, 14),
    Channel16(R.string.midi_channel_15, 15)
}
