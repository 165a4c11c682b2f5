/*
 * Names the 88 pitches A0 through C8 with a printable label and a MIDI note number, declared in
 * ascending semitone order with no gaps, so the ordinal equals midiNumber minus 21. Enum names
 * spell the label's symbols in letters: 'd' stands for '#' and both spellings are joined, as
 * Ad0Bb0 for A#0/Bb0. fromMidiNumber turns a number back into its entry.
 */
package app.midi

enum class Note(
    val label: String,
    val midiNumber: Int
) {
    /**
     * Lowest entry; octave numbers rise at C, so B0 is 23 and C1 follows at 24.
     */
    A0("A0", 21),
    Ad0Bb0("A#0/Bb0", 22),
    B0("B0", 23),
    C1("C1", 24),
    Cd1Db1("C#1/Db1", 25),
    D1("D1", 26),
    Dd1Eb1("D#1/Eb1", 27),
    E1("E1", 28),
    F1("F1", 29),
    Fd1Gb1("F#1/Gb1", 30),
    G1("G1", 31),
    Gd1Ab1("G#1/Ab1", 32),
    A1("A1", 33),
    Ad1Bb1("A#1/Bb1", 34),
    B1("B1", 35),

    C2("C2", 36),
    Cd2Db2("C#2/Db2", 37),
    D2("D2", 38),
    Dd2Eb2("D#2/Eb2", 39),
    E2("E2", 40),
    F2("F2", 41),
    Fd2Gb2("F#2/Gb2", 42),
    G2("G2", 43),
    Gd2Ab2("G#2/Ab2", 44),
    A2("A2", 45),
    Ad2Bb2("A#2/Bb2", 46),
    B2("B2", 47),

    C3("C3", 48),
    Cd3Db3("C#3/Db3", 49),
    D3("D3", 50),
    Dd3Eb3("D#3/Eb3", 51),
    E3("E3", 52),
    F3("F3", 53),
    Fd3Gb3("F#3/Gb3", 54),
    G3("G3", 55),
    Gd3Ab3("G#3/Ab3", 56),
    A3("A3", 57),
    Ad3Bb3("A#3/Bb3", 58),
    B3("B3", 59),

    /**
     * midiNumber is 12 × (octave + 1) plus the semitone step from C: C4 = 12 × 5 + 0 = 60, and A4
     * = 60 + 9 = 69.
     */
    C4("C4", 60),
    Cd4Db4("C#4/Db4", 61),
    D4("D4", 62),
    Dd4Eb4("D#4/Eb4", 63),
    E4("E4", 64),
    F4("F4", 65),
    Fd4Gb4("F#4/Gb4", 66),
    G4("G4", 67),
    Gd4Ab4("G#4/Ab4", 68),
    A4("A4", 69),
    Ad4Bb4("A#4/Bb4", 70),
    B4("B4", 71),

    C5("C5", 72),
    Cd5Db5("C#5/Db5", 73),
    D5("D5", 74),
    Dd5Eb5("D#5/Eb5", 75),
    E5("E5", 76),
    F5("F5", 77),
    Fd5Gb5("F#5/Gb5", 78),
    G5("G5", 79),
    Gd5Ab5("G#5/Ab5", 80),
    A5("A5", 81),
    Ad5Bb5("A#5/Bb5", 82),
    B5("B5", 83),

    C6("C6", 84),
    Cd6Db6("C#6/Db6", 85),
    D6("D6", 86),
    Dd6Eb6("D#6/Eb6", 87),
    E6("E6", 88),
    F6("F6", 89),
    Fd6Gb6("F#6/Gb6", 90),
    G6("G6", 91),
    Gd6Ab6("G#6/Ab6", 92),
    A6("A6", 93),
    Ad6Bb6("A#6/Bb6", 94),
    B6("B6", 95),

    C7("C7", 96),
    Cd7Db7("C#7/Db7", 97),
    D7("D7", 98),
    Dd7Eb7("D#7/Eb7", 99),
    E7("E7", 100),
    F7("F7", 101),
    Fd7Gb7("F#7/Gb7", 102),
    G7("G7", 103),
    Gd7Ab7("G#7/Ab7", 104),
    A7("A7", 105),
    Ad7Bb7("A#7/Bb7", 106),
    B7("B7", 107),

    /**
     * Highest entry: 12 × (8 + 1) = 108.
     */
    C8("C8", 108),
    ;

    companion object {
        /**
         * Scans values() in order and returns the first match; each midiNumber occurs once, so
         * that is the only match. Numbers outside 21..108, such as 20 or 109, throw
         * IllegalArgumentException with no message.
         */
        fun fromMidiNumber(midiNumber: Int) = values()
            .firstOrNull { note -> note.midiNumber == midiNumber }
            ?: throw IllegalArgumentException()
    }
}
