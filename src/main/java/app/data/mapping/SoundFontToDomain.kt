/*
 * Chooses the sequencer's sound font for a stored sound font that may be null. It starts from the
 * default built-in font and replaces it only when the input has an external path.
 */
package app.data.mapping

import app.sequencer.model.SoundFont as SoundFont2
import net.raltenix.euclideansequencer.data.local.model.AssetSoundFont
import net.raltenix.euclideansequencer.data.local.model.ExternalSoundFont
import net.raltenix.euclideansequencer.data.local.model.SoundFont
import util.mapping.Mapper

class SoundFontToDomain : Mapper<SoundFont?, SoundFont2> {
    override fun map(input: SoundFont?): SoundFont2 {
        // This default is kept unless the ExternalSoundFont branch below reassigns it, so inputs
        // that are asset fonts, null or of any other type all return it.
        var soundFont: SoundFont2 = SoundFont2.BuiltInSoundFont.ChaosSoundFont.DEFAULT
        when (input) {
            // Asset SoundFonts keep the default built-in SoundFont.
            is AssetSoundFont -> {
                // Both branches only evaluate to the default and the result is not assigned, so
                // the asset's file name has no effect on what is returned.
                when (input.fileName) {
                    SoundFont2.BuiltInSoundFont.CHAOS_FILE_NAME -> {
                        SoundFont2.BuiltInSoundFont.ChaosSoundFont.DEFAULT
                    }
                    else -> {
                        SoundFont2.BuiltInSoundFont.ChaosSoundFont.DEFAULT
                    }
                }
            }
            is ExternalSoundFont -> soundFont = SoundFont2.ExternalSoundFont(input.path)
            else -> {}
        }
        return soundFont
    }
}
