package app.sequencer

import app.sequencer.model.Sequencer
import app.sequencer.model.SequencerId

/**
 * Storage for sequencers. Every call suspends, so callers need a coroutine.
 */
interface SequencerRepository {
    suspend fun loadTempProject(): Sequencer?
    suspend fun findAll(): List<Sequencer>
    suspend fun save(sequencer: Sequencer)
    suspend fun saveTempProject(sequencer: Sequencer)
    /**
     * Returns null when no sequencer has that id.
     */
    suspend fun findById(id: SequencerId): Sequencer?
}
