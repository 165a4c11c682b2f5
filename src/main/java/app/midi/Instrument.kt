/*
 * Pairs each of 128 sounds with a string resource and a MIDI program number. Entries are declared
 * in programNumber order from 0 to 127 with no gaps, so an entry's ordinal equals its
 * programNumber and values()[n] yields the sound for program n. Each resource suffix is the
 * one-based number used in the table below, which is one above programNumber.
 */
package app.midi

import androidx.annotation.StringRes
import net.raltenix.euclideansequencer.R

/**
 * The instruments are mapped to the following numbers:
 *
 * 1-8: Piano
 * 9-16: Chromatic Percussion
 * 17-24: Organ
 * 25-32: Guitar
 * 33-40: Bass
 * 41-48: Strings
 * 49-56: Ensemble
 * 57-64: Brass
 * 65-72: Reed
 * 73-80: Pipe
 * 81-88: Synth Lead
 * 89-96: Synth Pad
 * 97-104: Synth Effects
 * 105-112: Ethnic
 * 113-120: Percussive
 * 121-128: Sound Effects
 */
@Suppress("EnumEntryName")
enum class Instrument(
    @StringRes val resourceId: Int,
    val programNumber: Int // from 0 to 127
) {
    /**
     * Table numbers 1-8 map to programNumber 0 to 7, with resources instrument_1 to instrument_8.
     */
    ACOUSTICGRANDPIANO(R.string.instrument_1, 0),
    BRIGHTACOUSTICPIANO(R.string.instrument_2, 1),
    ELECTRICGRANDPIANO(R.string.instrument_3, 2),
    HONKYTONKPIANO(R.string.instrument_4, 3),
    ELECTRICPIANO1(R.string.instrument_5, 4),
    ELECTRICPIANO2(R.string.instrument_6, 5),
    HARPSICHORD(R.string.instrument_7, 6),
    CLAVI(R.string.instrument_8, 7),
    /**
     * Table numbers 9-16 start here at programNumber 8; subtract one from the resource suffix to
     * get the number.
     */
    CELESTA(R.string.instrument_9, 8),
    GLOCKENSPIEL(R.string.instrument_10, 9),
    MUSICBOX(R.string.instrument_11, 10),
    VIBRAPHONE(R.string.instrument_12, 11),
    MARIMBA(R.string.instrument_13, 12),
    XYLOPHONE(R.string.instrument_14, 13),
    TUBULARBELLS(R.string.instrument_15, 14),
    DULCIMER(R.string.instrument_16, 15),
    /**
     * Table numbers 17-24 start at programNumber 16; DRAWBARORGAN pairs instrument_17 with 16, the
     * same one-off offset.
     */
    DRAWBARORGAN(R.string.instrument_17, 16),
    PERCUSSIVEORGAN(R.string.instrument_18, 17),
    ROCKORGAN(R.string.instrument_19, 18),
    CHURCHORGAN(R.string.instrument_20, 19),
    REEDORGAN(R.string.instrument_21, 20),
    ACCORDION(R.string.instrument_22, 21),
    HARMONICA(R.string.instrument_23, 22),
    TANGOACCORDION(R.string.instrument_24, 23),
    /**
     * Programs 24-31; underscore names such as ACOUSTICGUITAR_NYLON keep a variant inside the enum
     * name.
     */
    ACOUSTICGUITAR_NYLON(R.string.instrument_25, 24),
    ACOUSTICGUITAR_STEEL(R.string.instrument_26, 25),
    ELECTRICGUITAR_JAZZ(R.string.instrument_27, 26),
    ELECTRICGUITAR_CLEAN(R.string.instrument_28, 27),
    ELECTRICGUITAR_MUTED(R.string.instrument_29, 28),
    OVERDRIVENGUITAR(R.string.instrument_30, 29),
    DISTORTIONGUITAR(R.string.instrument_31, 30),
    GUITARHARMONICS(R.string.instrument_32, 31),
    /**
     * Programs 32-39, with resources instrument_33 to instrument_40.
     */
    ACOUSTICBASS(R.string.instrument_33, 32),
    ELECTRICBASS_FINGER(R.string.instrument_34, 33),
    ELECTRICBASS_PICK(R.string.instrument_35, 34),
    FRETLESSBASS(R.string.instrument_36, 35),
    SLAPBASS1(R.string.instrument_37, 36),
    SLAPBASS2(R.string.instrument_38, 37),
    SYNTHBASS1(R.string.instrument_39, 38),
    SYNTHBASS2(R.string.instrument_40, 39),
    /**
     * Programs 40-47; TIMPANI, table number 48, closes this block at programNumber 47.
     */
    VIOLIN(R.string.instrument_41, 40),
    VIOLA(R.string.instrument_42, 41),
    CELLO(R.string.instrument_43, 42),
    CONTRABASS(R.string.instrument_44, 43),
    TREMOLOSTRINGS(R.string.instrument_45, 44),
    PIZZICATOSTRINGS(R.string.instrument_46, 45),
    ORCHESTRALHARP(R.string.instrument_47, 46),
    TIMPANI(R.string.instrument_48, 47),
    /**
     * Programs 48-55, the block of table numbers 49-56.
     */
    STRINGENSEMBLE1(R.string.instrument_49, 48),
    STRINGENSEMBLE2(R.string.instrument_50, 49),
    SYNTHSTRINGS1(R.string.instrument_51, 50),
    SYNTHSTRINGS2(R.string.instrument_52, 51),
    CHOIRAAHS(R.string.instrument_53, 52),
    VOICEOOHS(R.string.instrument_54, 53),
    SYNTHVOICE(R.string.instrument_55, 54),
    ORCHESTRAHIT(R.string.instrument_56, 55),
    /**
     * Programs 56-63; each value stays one below its resource suffix, as TRUMPET pairs 56 with
     * instrument_57.
     */
    TRUMPET(R.string.instrument_57, 56),
    TROMBONE(R.string.instrument_58, 57),
    TUBA(R.string.instrument_59, 58),
    MUTEDTRUMPET(R.string.instrument_60, 59),
    FRENCHHORN(R.string.instrument_61, 60),
    BRASSSECTION(R.string.instrument_62, 61),
    SYNTHBRASS1(R.string.instrument_63, 62),
    SYNTHBRASS2(R.string.instrument_64, 63),
    /**
     * Programs 64-71 begin at SOPRANOSAX with instrument_65.
     */
    SOPRANOSAX(R.string.instrument_65, 64),
    ALTOSAX(R.string.instrument_66, 65),
    TENORSAX(R.string.instrument_67, 66),
    BARITONESAX(R.string.instrument_68, 67),
    OBOE(R.string.instrument_69, 68),
    ENGLISHHORN(R.string.instrument_70, 69),
    BASSOON(R.string.instrument_71, 70),
    CLARINET(R.string.instrument_72, 71),
    /**
     * Programs 72-79, running through OCARINA at 79.
     */
    PICCOLO(R.string.instrument_73, 72),
    FLUTE(R.string.instrument_74, 73),
    RECORDER(R.string.instrument_75, 74),
    PANFLUTE(R.string.instrument_76, 75),
    BLOWNBOTTLE(R.string.instrument_77, 76),
    SHAKUHACHI(R.string.instrument_78, 77),
    WHISTLE(R.string.instrument_79, 78),
    OCARINA(R.string.instrument_80, 79),
    /**
     * Programs 80-87; the digit in names like LEAD1_SQUARE counts within the block, not the
     * program, so LEAD1 is 80.
     */
    LEAD1_SQUARE(R.string.instrument_81, 80),
    LEAD2_SAWTOOTH(R.string.instrument_82, 81),
    LEAD3_CALLIOPE(R.string.instrument_83, 82),
    LEAD4_CHIFF(R.string.instrument_84, 83),
    LEAD5_CHARANG(R.string.instrument_85, 84),
    LEAD6_VOICE(R.string.instrument_86, 85),
    LEAD7_FIFTHS(R.string.instrument_87, 86),
    LEAD8_BASSLEAD(R.string.instrument_88, 87),
    /**
     * Programs 88-95: PAD1_NEWAGE is 88 and PAD8_SWEEP is 95.
     */
    PAD1_NEWAGE(R.string.instrument_89, 88),
    PAD2_WARM(R.string.instrument_90, 89),
    PAD3_POLYSYNTH(R.string.instrument_91, 90),
    PAD4_CHOIR(R.string.instrument_92, 91),
    PAD5_BOWED(R.string.instrument_93, 92),
    PAD6_METALLIC(R.string.instrument_94, 93),
    PAD7_HALO(R.string.instrument_95, 94),
    PAD8_SWEEP(R.string.instrument_96, 95),
    /**
     * Programs 96-103, from FX1_RAIN at 96 through FX8_SCIFI at 103.
     */
    FX1_RAIN(R.string.instrument_97, 96),
    FX2_SOUNDTRACK(R.string.instrument_98, 97),
    FX3_CRYSTAL(R.string.instrument_99, 98),
    FX4_ATMOSPHERE(R.string.instrument_100, 99),
    FX5_BRIGHTNESS(R.string.instrument_101, 100),
    FX6_GOBLINS(R.string.instrument_102, 101),
    FX7_ECHOES(R.string.instrument_103, 102),
    FX8_SCIFI(R.string.instrument_104, 103),
    /**
     * Programs 104-111 start with SITAR, resource instrument_105.
     */
    SITAR(R.string.instrument_105, 104),
    BANJO(R.string.instrument_106, 105),
    SHAMISEN(R.string.instrument_107, 106),
    KOTO(R.string.instrument_108, 107),
    KALIMBA(R.string.instrument_109, 108),
    BAGPIPE(R.string.instrument_110, 109),
    FIDDLE(R.string.instrument_111, 110),
    SHANAI(R.string.instrument_112, 111),
    /**
     * Programs 112-119, table numbers 113-120.
     */
    TINKLEBELL(R.string.instrument_113, 112),
    AGOGO(R.string.instrument_114, 113),
    STEELDRUMS(R.string.instrument_115, 114),
    WOODBLOCK(R.string.instrument_116, 115),
    TAIKODRUM(R.string.instrument_117, 116),
    MELODICTOM(R.string.instrument_118, 117),
    SYNTHDRUM(R.string.instrument_119, 118),
    REVERSECYMBAL(R.string.instrument_120, 119),
    /**
     * Programs 120-127, the final block.
     */
    GUITARFRETNOISE(R.string.instrument_121, 120),
    BREATHNOISE(R.string.instrument_122, 121),
    SEASHORE(R.string.instrument_123, 122),
    BIRDTWEET(R.string.instrument_124, 123),
    TELEPHONERING(R.string.instrument_125, 124),
    HELICOPTER(R.string.instrument_126, 125),
    APPLAUSE(R.string.instrument_127, 126),
    /**
     * Last entry: programNumber 127, the top of the range, with resource instrument_128.
     */
    GUNSHOT(R.string.instrument_128, 127)
}
