/*
 * Checks the drawer's project items end to end: a new project, save and load behind the premium
 * lock, and the buy flow. Each drawer item is fired through the menu, and the host then settles,
 * because navigation and service updates arrive asynchronously. Premium is granted by passing a
 * purchase straight to the billing singleton's update callback. AppHost resets that singleton for
 * each test, so every test starts unpaid. Saved files are checked under the app's projects
 * directory.
 */
package net.raltenix.euclideansequencer.ui.main

import android.widget.TextView
import app.sequencer.model.NameKey
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.google.android.material.navigation.NavigationView
import net.raltenix.euclideansequencer.AppHost
import net.raltenix.euclideansequencer.R
import net.raltenix.euclideansequencer.billing.BillingClientLifecycle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ProjectsTest {
    private val host = AppHost()

    @After
    fun tearDown() = host.stop()

    private val navHost get() = host.navHost
    /**
     * The id of the nav graph's current destination; the !! throws if nothing is shown.
     */
    private val destination get() = navHost.navController.currentDestination!!.id
    /**
     * Where saved projects land, one file per project id, as the save test checks.
     */
    private val projectsDir get() = File(host.app.filesDir, "projects")

    private fun drawer(item: Int) {
        // performIdentifierAction runs the item's handler without opening the drawer.
        host.activity.findViewById<NavigationView>(R.id.navigation).menu.performIdentifierAction(item, 0)
        host.settle()
    }

    /** The purchase a store would report, set by the test itself: there is no store here. */
    private fun buyPremium() {
        val ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()
        val purchase = Purchase("""{"orderId":"1","packageName":"net.raltenix.euclideansequencer","productId":"premium","purchaseTime":1,"purchaseState":0,"purchaseToken":"t","acknowledged":true}""", "")
        // Calls the update listener as the store client would, with an OK result and a single
        // purchase.
        BillingClientLifecycle.getInstance(host.app).onPurchasesUpdated(ok, mutableListOf(purchase))
        host.settle()
    }

    @Test
    fun newProjectShowsAFreshUnnamedProject() {
        host.start()
        host.sequencer.renameProject("Old")
        host.sequencer.createNewAndAttachToAllTracks()
        // Waits until the new pattern is laid out as a row, so an old row exists to tap later.
        host.waitFor { host.list(R.id.patterns).childCount == 1 }
        val oldRow = host.list(R.id.patterns).getChildAt(0)
        val old = host.sequencer.project!!.identity
        drawer(R.id.new_project)
        // A new project gets a new id and no name, which the screen shows as "Unnamed project".
        assertNotEquals(old, host.sequencer.project!!.identity)
        host.waitFor { host.texts().contains("Unnamed project") }
        assertEquals(null, host.sequencer.project!!.name)
        // A tap on the old project's row as it leaves the list is ignored.
        host.waitFor { host.list(R.id.patterns).adapter!!.itemCount == 0 }
        oldRow.performClick()
        host.idle(200)
        // The click on the departing row must leave the sequence screen in place.
        assertEquals(R.id.sequenceFragment, destination)
    }

    @Test
    fun unpaidSaveAndLoadShowTheLockedFeatureDialogAndTouchNoFile() {
        host.start()
        drawer(R.id.save_project)
        // Without premium, save opens the locked-feature dialog instead; popping it lets the load
        // item be tried next.
        assertEquals(R.id.lockedFeatureDialog, destination)
        navHost.navController.popBackStack()
        drawer(R.id.load_project)
        assertEquals(R.id.lockedFeatureDialog, destination)
        // File.list returns null when the directory was never created, and isNullOrEmpty counts
        // that as empty.
        assertTrue(projectsDir.list().isNullOrEmpty())
        // The buy item stays visible while unpaid and is hidden once a purchase arrives.
        assertTrue(host.activity.findViewById<NavigationView>(R.id.navigation).menu.findItem(R.id.buy_premium).isVisible)
    }

    @Test
    fun withPremiumSaveWritesTheProjectAndLoadBringsItBack() {
        host.start()
        buyPremium()
        assertFalse(host.activity.findViewById<NavigationView>(R.id.navigation).menu.findItem(R.id.buy_premium).isVisible)
        val service = host.sequencer
        service.renameProject("Groove")
        val key = service.createNewAndAttachToAllTracks()!!
        val id = service.project!!.identity.value
        drawer(R.id.save_project)
        // Saving finishes asynchronously; the saved dialog appearing marks the point where the
        // file can be checked.
        host.waitFor { destination == R.id.projectSavedDialog }
        assertTrue(File(projectsDir, id).exists())
        navHost.navController.popBackStack()

        // Starting a new project first means a successful load visibly brings back a different
        // project.
        drawer(R.id.new_project)
        drawer(R.id.load_project)
        host.waitFor { destination == R.id.loadProjectFragment }
        val list = host.list(R.id.projects)
        // Calls list() afresh on each try, so the list is laid out again before the rows are
        // counted.
        host.waitFor { host.list(R.id.projects).childCount == 1 }
        assertEquals("Groove", (list.getChildAt(0).findViewById<TextView>(R.id.name)).text)
        // A tap while the list is rebound, as when the projects are shown again, is ignored.
        list.adapter!!.notifyDataSetChanged()
        list.getChildAt(0).performClick()
        // Looks the row up again after the rebind; this click is the one that loads the project.
        host.list(R.id.projects).getChildAt(0).performClick()
        // Loading restores the saved id, name and pattern and returns to the sequence screen.
        host.waitFor { service.project!!.identity.value == id && destination == R.id.sequenceFragment }
        assertEquals("Groove", service.project!!.name)
        assertTrue(service.project!!.tracks.values.first().patterns.containsKey(NameKey(key)))
        host.waitFor { host.texts().contains("Groove") }
    }

    @Test
    fun buyPremiumReachesTheBillingFlowOnceTheItemIsKnown() {
        host.start()
        drawer(R.id.buy_premium)
        // While no SkuDetails is known, the buy item only logs under the "Billing" tag.
        assertTrue(ShadowLog.getLogsForTag("Billing").any { it.msg.contains("Could not find SkuDetails") })
        // LiveData.postValue delivers on the main looper, so the host settles before the second
        // try.
        BillingClientLifecycle.getInstance(host.app).skuDetails.postValue(mapOf("premium" to SkuDetails(
            """{"productId":"premium","type":"inapp","price":"1 €","price_amount_micros":1000000,"price_currency_code":"EUR","title":"Premium","description":"Save and load"}""")))
        host.settle()
        drawer(R.id.buy_premium)
        // With the item known, the tap reaches launchBillingFlow, whose response is logged
        // whatever its code.
        assertTrue(ShadowLog.getLogsForTag("BillingLifecycle").any { it.msg.startsWith("launchBillingFlow: BillingResponse") })
    }
}
