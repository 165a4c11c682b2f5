package app.core.di.service

import net.raltenix.euclideansequencer.service.SequencerService

/**
 * Fills the injected fields of the sequencer service.
 */
interface SequencerServiceInjector {
    /**
     * Fills fields of an instance created elsewhere and returns nothing.
     */
    fun injectSequencerService(sequencerService: SequencerService)
}
