package net.raltenix.fluidsynth

/**
 * A preset of a loaded sound font, built by the native layer.
 */
class Preset(val soundfontId: Int, val banknum: Int, val prognum: Int, val name: String)
