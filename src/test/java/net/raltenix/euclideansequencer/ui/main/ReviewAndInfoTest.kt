/*
 * Covers the rating prompt, the stored launch counter and prompt flag, and the two info screens
 * reached from the drawer. Before any activity starts, the ReviewManager in the app component is
 * replaced by a counting wrapper around Play Core's FakeReviewManager, so each activity start
 * shows whether a flow was requested. The stored values are checked by reading the datastore file
 * directly with the app's SettingsSerializer. The licence and policy screens are built from the
 * intents the drawer started.
 */
package net.raltenix.euclideansequencer.ui.main

import android.app.Activity
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ListView
import app.di.AppComponent
import app.di.SettingsSerializer
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import com.google.android.material.navigation.NavigationView
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.testing.FakeReviewManager
import com.google.android.play.core.tasks.Task
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import net.raltenix.euclideansequencer.AppHost
import net.raltenix.euclideansequencer.EuclideanSequencerApplication
import net.raltenix.euclideansequencer.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ReviewAndInfoTest {
    private val host = AppHost()

    @After
    fun tearDown() = host.stop()

    /** Play Core's fake review manager, counting the flows asked for and launched. */
    private class CountingReviewManager(private val fake: FakeReviewManager) : ReviewManager {
        var requested = 0
        var launched = 0
        // The count goes up only after delegating, so a call that throws leaves it unchanged.
        override fun requestReviewFlow(): Task<ReviewInfo> = fake.requestReviewFlow().also { requested++ }
        override fun launchReviewFlow(activity: Activity, info: ReviewInfo): Task<Void> = fake.launchReviewFlow(activity, info).also { launched++ }
    }

    @Test
    fun theReviewIsAskedForAtTheFifthStartOnly() {
        val app = host.app as EuclideanSequencerApplication
        val reviews = CountingReviewManager(FakeReviewManager(app))
        (app.generatedComponent() as AppComponent).reviewManager = reviews
        host.startServices()
        val storage = app.preferenceStorage
        for (start in 1..6) {
            // Each start of the app counts once; the first one was Robolectric's.
            if (start > 1) runBlocking { storage.incrementLaunchCounter() }
            // Waits until the stored counter reaches this start number, so each activity starts
            // with its own count.
            host.waitFor { runBlocking { storage.getLaunchCounter().first() } >= start }
            host.controller = Robolectric.buildActivity(MainActivity::class.java).setup()
            host.settle()
            // Requests stay at 0 for starts 1 to 4, become 1 at start 5 and stay at 1 at start 6:
            // exactly one request.
            assertEquals("start $start", if (start < 5) 0 else 1, reviews.requested)
            host.controller.pause().stop().destroy()
        }
        // The single request was also launched, and the stored flag records it.
        assertEquals(1, reviews.launched)
        assertTrue(runBlocking { storage.getReviewRequested().first() })
    }

    @Test
    fun theCounterAndFlagSurviveARestartOfTheStore() {
        val storage = (host.app as EuclideanSequencerApplication).preferenceStorage
        // At this point only the application's own launch has been counted.
        host.waitFor { runBlocking { storage.getLaunchCounter().first() } == 1 }
        runBlocking {
            // The two increments raise the count from 1 to 3, the value read back from the file
            // below.
            storage.incrementLaunchCounter()
            storage.incrementLaunchCounter()
            storage.setReviewRequested()
        }
        // What a store started anew reads from its file.
        val stored = File(host.app.filesDir, "datastore/settings.pb").inputStream().use { runBlocking { SettingsSerializer.readFrom(it) } }
        assertEquals(3, stored.launchCounter)
        assertTrue(stored.reviewRequested)
        // tearDown's stop calls onDestroy on both services, which fails while their lateinit
        // fields are unset, so the services are started here.
        host.startServices()
    }

    @Test
    fun theLicencesScreenListsTheLibrariesAndThePolicyScreenShowsThePolicy() {
        host.start()
        val menu = host.activity.findViewById<NavigationView>(R.id.navigation).menu
        menu.performIdentifierAction(R.id.ossLicenses, 0)
        // Robolectric records the started intent instead of launching it, so the licence screen is
        // built from that intent.
        val licences = shadowOf(host.activity).nextStartedActivity
        assertEquals(OssLicensesMenuActivity::class.java.name, licences.component!!.className)
        val list = Robolectric.buildActivity(OssLicensesMenuActivity::class.java, licences).setup().get()
            .findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ListView
        val rows = (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }
        // Rows are matched by the library name at the start of their text; the appcompat row must
        // also name its licence.
        assertTrue(rows.any { it.startsWith("androidx.appcompat:appcompat 1.6.1") && it.contains("Apache") })
        assertTrue(rows.any { it.startsWith("com.google.android.material:material") })
        assertTrue(rows.any { it.startsWith("org.jetbrains.kotlin:kotlin-stdlib") })

        menu.performIdentifierAction(R.id.privacyPolicy, 0)
        val policy = shadowOf(host.activity).nextStartedActivity
        assertEquals(PrivacyPolicyActivity::class.java.name, policy.component!!.className)
        val web = Robolectric.buildActivity(PrivacyPolicyActivity::class.java, policy).setup().get().findViewById<WebView>(R.id.policy)
        // The shadow WebView keeps the last URL passed to loadUrl.
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf(web).lastLoadedUrl)
        val page = host.app.assets.open("privacy_policy.html").bufferedReader().readText()
        // The bundled page is read straight from the assets and checked for three phrases.
        assertTrue(page.contains("projects") && page.contains("settings") && page.contains("app store"))
    }
}
