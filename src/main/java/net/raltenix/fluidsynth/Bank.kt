package net.raltenix.fluidsynth

/**
 * A bank number of a loaded sound font.
 */
class Bank(val banknum: Int, val soundfontId: Int)
