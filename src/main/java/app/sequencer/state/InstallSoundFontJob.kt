package app.sequencer.state

import app.sequencer.model.SoundFont.BuiltInSoundFont
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import net.raltenix.euclideansequencer.service.SequencerService
import okio.buffer
import okio.sink
import okio.source
import java.io.File
import java.io.IOException

/**
 * Copies a bundled sound font asset into the given file for native loading.
 */
class InstallSoundFontJob(val service: SequencerService, val file: File, val source: BuiltInSoundFont) {
    fun install(scope: CoroutineScope): Deferred<String> = scope.async(Dispatchers.IO) {
        // The bundled asset is copied only when the target file is missing. The copy goes to a
        // partial file that is renamed only once complete, so a failed or cancelled copy never
        // leaves a truncated font under the target name.
        if (!file.exists()) {
            val partial = File(file.path + ".part")
            partial.sink().buffer().use { sink ->
                service.assets.open(source.name).source().buffer().use { source ->
                    sink.writeAll(source)
                }
            }
            // A failed rename is raised like a failed copy, so no path to a missing file is
            // returned.
            if (!partial.renameTo(file)) throw IOException("Cannot rename $partial to $file")
        }
        // The path is returned whether the file was copied or already present.
        file.absolutePath
    }
}
