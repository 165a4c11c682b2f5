/*
 * Pairs each drum sound with a string resource and its MIDI note number, covering 30 through 87 in
 * ascending order with no gaps. Unlike Instrument, each resource suffix equals the number itself,
 * as percussion_35 for 35. fromMidiNumber maps a number back to its entry.
 */
package app.midi

import androidx.annotation.StringRes
import net.raltenix.euclideansequencer.R

@Suppress("EnumEntryName")
enum class Percussion(
    @StringRes val resourceId: Int,
    val midiNumber: Int
) {
    /**
     * First entry at 30, so the ordinal equals midiNumber minus 30: ScratchPull is ordinal 0 and
     * BassDrum1 (36) is ordinal 6.
     */
    ScratchPull(R.string.percussion_30, 30),
    Sticks(R.string.percussion_31, 31),
    SquareClick(R.string.percussion_32, 32),
    MetronomClick(R.string.percussion_33, 33),
    MetronomBell(R.string.percussion_34, 34),
    AcousticBassDrum(R.string.percussion_35, 35),
    BassDrum1(R.string.percussion_36, 36),
    SideStickRimshot(R.string.percussion_37, 37),
    AcousticSnare(R.string.percussion_38, 38),
    HandClap(R.string.percussion_39, 39),
    ElectricSnare(R.string.percussion_40, 40),
    LowFloorTom(R.string.percussion_41, 41),
    ClosedHihat(R.string.percussion_42, 42),
    HighFloorTom(R.string.percussion_43, 43),
    PedalHihat(R.string.percussion_44, 44),
    LowTom(R.string.percussion_45, 45),
    OpenHihat(R.string.percussion_46, 46),
    LowMidTom(R.string.percussion_47, 47),
    HiMidTom(R.string.percussion_48, 48),
    CrashCymbal1(R.string.percussion_49, 49),
    HighTom(R.string.percussion_50, 50),
    RideCymbal(R.string.percussion_51, 51),
    ChineseCymbal(R.string.percussion_52, 52),
    RideBell(R.string.percussion_53, 53),
    Tambourine(R.string.percussion_54, 54),
    SplashCymbal(R.string.percussion_55, 55),
    Cowbell(R.string.percussion_56, 56),
    CrashCymbal2(R.string.percussion_57, 57),
    VibraSlap(R.string.percussion_58, 58),
    RideCymbal2(R.string.percussion_59, 59),
    /**
     * HighBongo takes 60, the same int as Note.C4; both enums use plain ints, so one number can
     * name a pitch or a drum.
     */
    HighBongo(R.string.percussion_60, 60),
    LowBongo(R.string.percussion_61, 61),
    MuteHighConga(R.string.percussion_62, 62),
    OpenHighConga(R.string.percussion_63, 63),
    LowConga(R.string.percussion_64, 64),
    HighTimbale(R.string.percussion_65, 65),
    LowTimbale(R.string.percussion_66, 66),
    HighAgogo(R.string.percussion_67, 67),
    LowAgogo(R.string.percussion_68, 68),
    Cabasa(R.string.percussion_69, 69),
    Maracas(R.string.percussion_70, 70),
    ShortWhistle(R.string.percussion_71, 71),
    LongWhistle(R.string.percussion_72, 72),
    ShortGuiro(R.string.percussion_73, 73),
    LongGuiro(R.string.percussion_74, 74),
    Claves(R.string.percussion_75, 75),
    HighWoodBlock(R.string.percussion_76, 76),
    LowWoodBlock(R.string.percussion_77, 77),
    MuteCuica(R.string.percussion_78, 78),
    OpenCuica(R.string.percussion_79, 79),
    MuteTriangle(R.string.percussion_80, 80),
    OpenTriangle(R.string.percussion_81, 81),
    Shaker(R.string.percussion_82, 82),
    JingleBell(R.string.percussion_83, 83),
    BellTree(R.string.percussion_84, 84),
    Castanets(R.string.percussion_85, 85),
    MuteSurdo(R.string.percussion_86, 86),
    /**
     * Last entry at 87, giving 58 entries in all (87 − 30 + 1).
     */
    OpenSurdo(R.string.percussion_87, 87)
    ;

    companion object {
        /**
         * Scans a fresh values() array on each call and returns the single entry whose midiNumber
         * matches. There is no range check first: anything outside 30..87, such as 29 or 88, finds
         * no match and throws IllegalArgumentException with no message.
         */
        fun fromMidiNumber(midiNumber: Int) = values()
            .firstOrNull { drum -> drum.midiNumber == midiNumber }
            ?: throw IllegalArgumentException()
    }
}
