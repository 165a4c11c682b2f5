package net.raltenix.euclideansequencer

import app.di.BaseApplication
import app.di.PreferenceStorage
import javax.inject.Inject
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class EuclideanSequencerApplication : BaseApplication() {

    @Inject
    lateinit var preferenceStorage: PreferenceStorage

    override fun onCreate() {
        // The launch below reads the lateinit preferenceStorage, so it must be injected by the
        // time the coroutine runs.
        super.onCreate()
        // Counts each start of the app, which the review prompt waits for.
        MainScope().launch { preferenceStorage.incrementLaunchCounter() }
    }
}
