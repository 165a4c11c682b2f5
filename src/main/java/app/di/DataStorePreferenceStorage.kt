package app.di

import android.content.Context
import c.a.i2.c_2
import c.a.i2.d_2
import c.a.q0
import d.k.f_2
import net.raltenix.euclideansequencer.Settings

class DataStorePreferenceStorage(
        context: Context
) : PreferenceStorage {

    // Single-process store kept in "settings.pb", created on first use, without migrations
    private val settingsStore: Lazy<f_2<Settings>> = lazy {
        val scope = b.c.a.c.a.c(q0.b.plus(b.c.a.c.a.f(null, 1)))
        d.k.j_2(
                d.k.g_2(context, "settings.pb"),
                SettingsSerializer,
                listOf(d.k.d_2(emptyList(), null)),
                d.k.k.a(),
                scope
        )
    }

    /**
     * Both flows read settingsStore during construction, so the store is created as soon as this
     * object is.
     */
    private val launchCounter = LaunchCounterFlow(getDataStore().data)

    private val reviewRequested = ReviewRequestedFlow(getDataStore().data)

    override suspend fun incrementLaunchCounter() {
        // The read, increment and write happen in one transaction, so concurrent calls do not lose
        // counts.
        getDataStore().a { settings ->
            val settingsBuilder = settings.toBuilder() as Settings.Builder
            settingsBuilder.setLaunchCounter(settings.launchCounter + 1)
            settingsBuilder.build()
        }
    }

    override suspend fun setReviewRequested() {
        getDataStore().a { settings ->
            val settingsBuilder = settings.toBuilder() as Settings.Builder
            // Only sets the flag to true and never clears it.
            settingsBuilder.setReviewRequested(true)
            settingsBuilder.build()
        }
    }

    override fun getLaunchCounter(): c_2<Int> {
        return launchCounter
    }

    override fun getReviewRequested(): c_2<Boolean> {
        return reviewRequested
    }

    private fun getDataStore(): f_2<Settings> {
        return settingsStore.value
    }

    private class LaunchCounterFlow(
            private val source: c_2<Settings>
    ) : c_2<Int> {

        /**
         * Each collector starts its own collection of the settings flow and receives the launch
         * counter from every emitted Settings.
         */
        override suspend fun b(collector: d_2<Int>) {
            source.b(LaunchCounterCollector(collector, this))
        }

        private class LaunchCounterCollector(
                private val collector: d_2<Int>,
                flow: LaunchCounterFlow
        ) : d_2<Settings> {

            override suspend fun a(value: Settings) {
                collector.a(value.launchCounter)
            }
        }
    }

    private class ReviewRequestedFlow(
            private val source: c_2<Settings>
    ) : c_2<Boolean> {

        /**
         * Emits the reviewRequested flag from every Settings value, including repeats of the same
         * value.
         */
        override suspend fun b(collector: d_2<Boolean>) {
            source.b(ReviewRequestedCollector(collector, this))
        }

        private class ReviewRequestedCollector(
                private val collector: d_2<Boolean>,
                flow: ReviewRequestedFlow
        ) : d_2<Settings> {

            override suspend fun a(value: Settings) {
                collector.a(value.reviewRequested)
            }
        }
    }
}
