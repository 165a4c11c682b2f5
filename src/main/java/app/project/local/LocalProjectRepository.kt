/*
 * Persists sequencers as JSON files: each is mapped to a Project, encoded, and written to
 * projectsDir under its identity value, while a single working copy lives in tempDir under a fixed
 * name. Reads reverse this, decoding the text and mapping it back to a Sequencer. Every public
 * operation first awaits the shared folder-creation job, then does file access on the IO
 * dispatcher and encoding or decoding on Default.
 */
package app.project.local

import app.sequencer.SequencerRepository
import app.sequencer.model.Sequencer
import app.sequencer.model.SequencerId
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import net.raltenix.euclideansequencer.data.local.model.Project
import okio.buffer
import okio.sink
import okio.source
import util.mapping.Mapper
import java.io.File

class LocalProjectRepository(
    private val projectsDir: File,
    private val tempDir: File,
    private val toProjectMapper: Mapper<Project, Sequencer>,
    private val fromProjectMapper: Mapper<Sequencer, Project>,
) : SequencerRepository {

    companion object {
        /**
         * The name is fixed, so each saveTempProject overwrites the one working copy that
         * loadTempProject reads.
         */
        private const val CURRENT_PROJECT_FILE_NAME = "__current_project__"
    }

    /**
     * Structured map keys let maps whose keys are not primitives encode as JSON arrays instead of
     * failing.
     */
    private val json = Json { allowStructuredMapKeys = true }
    private val projectSerializer = Project.serializer()

    /**
     * Being lazy, this creates the directories only on the first await; later awaits return the
     * finished result without touching the disk.
     */
    private val ensureFolderExists = GlobalScope.async(Dispatchers.IO, start = CoroutineStart.LAZY) {
        if (!projectsDir.exists()) projectsDir.mkdirs()
        if (!tempDir.exists()) tempDir.mkdirs()
    }

    override suspend fun loadTempProject(): Sequencer? {
        ensureFolderExists.await()
        val currentProjectFile = File(tempDir, CURRENT_PROJECT_FILE_NAME)
        if (!withContext(Dispatchers.IO) { currentProjectFile.exists() }) return null

        return readProjectAsync(currentProjectFile).await()
    }

    override suspend fun findAll(): List<Sequencer> {
        ensureFolderExists.await()
        return coroutineScope {
            // A null listing becomes an empty array, giving an empty list; names are read
            // concurrently, and one failed read or decode fails the whole call.
            val projectFiles = withContext(Dispatchers.IO) { projectsDir.list() } ?: emptyArray()
            projectFiles.map { fileName ->
                readProjectAsync(File(projectsDir, fileName))
            }.awaitAll()
        }
    }

    override suspend fun save(sequencer: Sequencer) {
        ensureFolderExists.await()
        val projectJson = withContext(Dispatchers.Default) {
            json.encodeToString(projectSerializer, fromProjectMapper.map(sequencer))
        }

        // coroutineScope waits for the launched write, so save returns only after the file is
        // written, replacing any file with the same identity.
        coroutineScope {
            launch(Dispatchers.IO) {
                File(projectsDir, sequencer.identity.value).sink().buffer().use { it.writeUtf8(projectJson) }
            }
        }
    }

    override suspend fun saveTempProject(sequencer: Sequencer) {
        ensureFolderExists.await()
        val projectJson = withContext(Dispatchers.Default) {
            json.encodeToString(projectSerializer, fromProjectMapper.map(sequencer))
        }

        coroutineScope {
            launch(Dispatchers.IO) {
                File(tempDir, CURRENT_PROJECT_FILE_NAME).sink().buffer().use { it.writeUtf8(projectJson) }
            }
        }
    }

    override suspend fun findById(id: SequencerId): Sequencer? {
        ensureFolderExists.await()
        val savedProjectFile = File(projectsDir, id.value)
        if (!withContext(Dispatchers.IO) { savedProjectFile.exists() }) return null

        return readProjectAsync(savedProjectFile).await()
    }

    suspend fun readProjectAsync(file: File): Deferred<Sequencer> {
        return coroutineScope {
            // coroutineScope waits for this child, so the returned Deferred is already complete
            // and a read or decode failure is thrown here rather than on await.
            async(Dispatchers.IO) {
                file
                    .source()
                    .buffer()
                    .use { it.readUtf8() }
                    .let { text ->
                        withContext(Dispatchers.Default) {
                            toProjectMapper.map(json.decodeFromString(projectSerializer, text))
                        }
                    }
            }
        }
    }
}
