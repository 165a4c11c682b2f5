/*
 * Keeps app preferences in a protobuf DataStore of Settings, reached by every member through
 * getDataStore. Both writers use updateData, which reads the current Settings, changes one field
 * through a builder and saves the result. Both readers return wrappers over the store's data
 * stream that pick one field out of each emitted Settings.
 */
package app.di

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.DataStoreFactory
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import net.raltenix.euclideansequencer.Settings

class DataStorePreferenceStorage(
        context: Context
) : PreferenceStorage {

    // Single-process store kept in "settings.pb", created on first use, without migrations
    private val settingsStore: Lazy<DataStore<Settings>> = lazy {
        // The IO dispatcher handles file work, and SupervisorJob keeps one failed child from
        // cancelling the scope the store runs in.
        val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
        DataStoreFactory.create(
                serializer = SettingsSerializer,
                scope = scope,
                produceFile = { File(context.filesDir, "datastore/settings.pb") }
        )
    }

    /**
     * Initializing this field calls getDataStore, so the store is built while this object is
     * constructed. settingsStore must stay declared above it, because property initializers run in
     * order.
     */
    private val launchCounter = LaunchCounterFlow(getDataStore().data)

    private val reviewRequested = ReviewRequestedFlow(getDataStore().data)

    override suspend fun incrementLaunchCounter() {
        // updateData runs the transform on the latest stored value and saves its result, so a
        // counter of 3 is saved as 4. DataStore applies updates one at a time, so concurrent calls
        // do not lose increments.
        getDataStore().updateData { settings ->
            val settingsBuilder = settings.toBuilder()
            settingsBuilder.setLaunchCounter(settings.launchCounter + 1)
            settingsBuilder.build()
        }
    }

    override suspend fun setReviewRequested() {
        getDataStore().updateData { settings ->
            val settingsBuilder = settings.toBuilder()
            // Only ever sets true, so repeated calls leave the stored value unchanged.
            settingsBuilder.setReviewRequested(true)
            settingsBuilder.build()
        }
    }

    override fun getLaunchCounter(): Flow<Int> {
        return launchCounter
    }

    override fun getReviewRequested(): Flow<Boolean> {
        return reviewRequested
    }

    private fun getDataStore(): DataStore<Settings> {
        return settingsStore.value
    }

    private class LaunchCounterFlow(
            private val source: Flow<Settings>
    ) : Flow<Int> {

        override suspend fun collect(collector: FlowCollector<Int>) {
            // Each Settings the store emits is passed on as just its launch counter, so a change
            // to reviewRequested alone re-emits an unchanged count.
            source.collect(LaunchCounterCollector(collector, this))
        }

        private class LaunchCounterCollector(
                private val collector: FlowCollector<Int>,
                flow: LaunchCounterFlow
        ) : FlowCollector<Settings> {

            override suspend fun emit(value: Settings) {
                collector.emit(value.launchCounter)
            }
        }
    }

    private class ReviewRequestedFlow(
            private val source: Flow<Settings>
    ) : Flow<Boolean> {

        override suspend fun collect(collector: FlowCollector<Boolean>) {
            // Works the same way as LaunchCounterFlow, but passes on the reviewRequested flag.
            source.collect(ReviewRequestedCollector(collector, this))
        }

        private class ReviewRequestedCollector(
                private val collector: FlowCollector<Boolean>,
                flow: ReviewRequestedFlow
        ) : FlowCollector<Settings> {

            override suspend fun emit(value: Settings) {
                collector.emit(value.reviewRequested)
            }
        }
    }
}
