/*
 * Built-in fonts carry their bundled file name, and external fonts carry a file path that decides
 * their equality.
 */
package app.sequencer.model

/* Sound bank used for playback: either a bundled one or an external file. */
sealed class SoundFont {
    sealed class BuiltInSoundFont(val name: String) : SoundFont() {
        companion object {
            const val CHAOS_FILE_NAME = "Chaos_V20.sf2"
        }
        class ChaosSoundFont : BuiltInSoundFont("Chaos_V20.sf2") {
            /**
             * DEFAULT is one shared instance; with no equals override, any other ChaosSoundFont
             * instance is not equal to it.
             */
            companion object { val DEFAULT = ChaosSoundFont() }
        }
    }

    class ExternalSoundFont(
        val filePath: String,
    ) : SoundFont() {
        /**
         * For any other SoundFont, the comparison falls back to identity and is therefore false.
         */
        override fun equals(other: Any?) = when(other) {
            is ExternalSoundFont -> filePath == other.filePath
            else -> super.equals(other)
        }
        override fun hashCode() = filePath.hashCode()
        override fun toString() = "ExternalSoundFont(filePath=$filePath)"
    }
}
