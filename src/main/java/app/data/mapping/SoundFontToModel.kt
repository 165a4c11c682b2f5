/*
 * Stores a sequencer sound font: any built-in font is saved as an asset under its name, and an
 * external font is saved with its file path.
 */
package app.data.mapping

import app.sequencer.model.SoundFont as SoundFont2
import net.raltenix.euclideansequencer.data.local.model.AssetSoundFont
import net.raltenix.euclideansequencer.data.local.model.ExternalSoundFont
import net.raltenix.euclideansequencer.data.local.model.SoundFont
import util.mapping.Mapper

class SoundFontToModel : Mapper<SoundFont2, SoundFont> {
    override fun map(input: SoundFont2): SoundFont {
        // SoundFontToDomain turns every asset back into the default built-in font, so any other
        // built-in font comes back as the default after a round trip.
        return when (input) {
            is SoundFont2.BuiltInSoundFont -> AssetSoundFont(
                fileName = input.name,
            )
            is SoundFont2.ExternalSoundFont -> ExternalSoundFont(
                path = input.filePath,
            )
        }
    }
}
