/*
 * Maps each project snapshot to a sound font path and emits it downstream, with no deduplication.
 * An external font yields its stored path. A built-in font is copied into the service's files
 * directory if it is missing there.
 */
package app.sequencer.state

import app.sequencer.model.SoundFont.BuiltInSoundFont
import app.sequencer.model.SoundFont.ExternalSoundFont as ExternalSoundFont2
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.FlowCollector
import java.io.File

class SoundFontFlowCollector(
    private val collector: FlowCollector<String>,
    private val soundFontFlow: SoundFontFlow
) : FlowCollector<ProjectState> {
    override suspend fun emit(value: ProjectState) {
        collector.emit(
            when (val soundFont = value.soundFont) {
                is ExternalSoundFont2 -> {
                    soundFont.filePath
                }

                is BuiltInSoundFont -> {
                    val service = soundFontFlow.service
                    val file = File(service.filesDir, soundFont.name)
                    // Emitting suspends until the install finishes, and a failed copy is rethrown
                    // from emit.
                    coroutineScope {
                        InstallSoundFontJob(service, file, soundFont).install(this)
                    }.await()
                }
            }
        )
    }

}
