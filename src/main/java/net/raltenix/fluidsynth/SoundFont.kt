package net.raltenix.fluidsynth

/**
 * A sound font loaded into FluidSynth, built by the native layer.
 */
class SoundFont(val id: Int, val name: String)
