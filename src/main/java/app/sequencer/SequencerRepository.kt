package app.sequencer

import app.sequencer.model.Sequencer

/**
 * Storage for sequencers. Every call suspends, so callers need a coroutine.
 */
interface SequencerRepository {
    suspend fun getSequencer(): Sequencer
    suspend fun getAllSequencers(): List<Sequencer>
    suspend fun saveSequencer(sequencer: Sequencer)
    suspend fun deleteSequencer(sequencer: Sequencer)
    /**
     * Returns null when no sequencer has that name.
     */
    suspend fun getSequencerByName(name: String): Sequencer?
}
