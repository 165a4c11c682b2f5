/*
 * Hosts the sequencer's main screen: a drawer layout with transport controls (start/stop, tap
 * tempo, BPM label) around a navigation host whose graph is started with the current sequence id.
 * onCreate builds the view binding by hand and then registers observers. MainActivityViewModel
 * supplies the sequence id, clock state, navigation events, tap-tempo colour and review prompts,
 * while BillingClientLifecycle supplies purchases that toggle the premium menu item and get
 * acknowledged. Drawer and button clicks feed events back through the view models, and those same
 * observers turn them into navigation or a billing flow. The sequence id survives recreation
 * through the saved instance state.
 */
package net.raltenix.euclideansequencer.ui.main

import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.Guideline
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavDirections
import androidx.navigation.Navigation
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.google.android.material.navigation.NavigationView
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import net.raltenix.euclideansequencer.MainNavGraphDirections
import h.a.b.livedata.ConsumableEvent
import h.a.b.livedata.EventObserver
import app.clock.Clock
import app.clock.ClockMode
import app.clock.LocalClock
import app.clock.StoppedClock
import app.sequencer.ui.SequenceFragmentArgs
import app.binding.MainBinding
import app.sequencer.model.LocalMidiClock
import app.sequencer.model.CallbackRunnable
import app.sequencer.model.LocalMidiClockThreadFactory
import app.sequencer.model.TickFunction
import app.sequencer.viewmodel.ReviewSuccessListener
import app.sequencer.state.toProjectState
import app.billing.lifecycle.BillingAcknowledgeLogger
import net.raltenix.euclideansequencer.billing.BillingClientLifecycle
import net.raltenix.euclideansequencer.billing.hasSku
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.launch
import net.raltenix.euclideansequencer.R

class MainActivity : BaseActivity() {

    private lateinit var binding: MainBinding

    @Inject
    lateinit var billingClientLifecycle: BillingClientLifecycle

    @Inject
    lateinit var reviewManager: ReviewManager

    /**
     * Last sequence id the nav graph was set with; it lets the sequenceId observer and the restore
     * step skip a setGraph call that would rebuild the back stack for an id already shown.
     */
    private var sequenceId: String? = null

    val mainViewModel: MainActivityViewModel by viewModels()

    private val billingViewModel: BillingViewModel by viewModels()

    override fun onBackPressed() {
        // An open drawer takes the back press first; only a closed drawer lets the normal back
        // handling run.
        if (binding.drawerLayout.isDrawerOpen(binding.navigationView)) {
            binding.drawerLayout.closeDrawer(binding.navigationView)
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before any observer so the billing client follows this activity's lifecycle
        // before purchases are read from it.
        lifecycle.addObserver(billingClientLifecycle)
        val inflated = layoutInflater.inflate(R.layout.activity_main, null, false)
        val bpmValue = inflated.findViewById<TextView>(R.id.bpm_value)
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(inflated.resources.getResourceName(R.id.bpm_value))
            )
        // The inflated root is the drawer itself, so it fills both the root and drawer slots of
        // MainBinding below.
        val drawerLayout = inflated as DrawerLayout
        val guideline = inflated.findViewById<Guideline>(R.id.guideline)
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(inflated.resources.getResourceName(R.id.guideline))
            )
        val navigationView = inflated.findViewById<NavigationView>(R.id.navigation)
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(inflated.resources.getResourceName(R.id.navigation))
            )
        val startStop = inflated.findViewById<ImageButton>(R.id.start_stop)
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(inflated.resources.getResourceName(R.id.start_stop))
            )
        val tapTempo = inflated.findViewById<Button>(R.id.tap_tempo)
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(inflated.resources.getResourceName(R.id.tap_tempo))
            )
        binding = MainBinding(
            drawerLayout,
            bpmValue,
            drawerLayout,
            guideline,
            navigationView,
            startStop,
            tapTempo
        )
        setContentView(drawerLayout)
        // Consumes the BillingFlowParams that NavigationItemListener posts for the premium item;
        // null values are ignored.
        billingViewModel.events.observe(this, Observer<BillingFlowParams> { event ->
            if (event != null) {
                Log.i(
                    "BillingLifecycle",
                    "launchBillingFlow"
                )
                // The readiness check only logs; launchBillingFlow is called either way and its
                // response code is logged.
                if (!billingClientLifecycle.billingClient.isReady) {
                    Log.e("BillingLifecycle", "launchBillingFlow: BillingClient is not ready")
                }
                val billingResult = billingClientLifecycle.billingClient.launchBillingFlow(this, event)
                Log.d(
                    "BillingLifecycle",
                    "launchBillingFlow: BillingResponse " + billingResult.responseCode + " " + billingResult.debugMessage
                )
            }
        })
        binding.navigationView.setNavigationItemSelectedListener(NavigationItemListener(binding, this))
        // Codes 0, 1 and 2 choose the branch in ClickListener.onClick: start/stop, tap tempo and
        // the BPM chooser dialog.
        binding.startStop.setOnClickListener(ClickListener(0, this))
        binding.tapTempo.setOnClickListener(ClickListener(1, this))
        binding.bpmValue.setOnClickListener(ClickListener(2, this))
        mainViewModel.sequenceId.observe(this, Observer<String> { id ->
            if (id != sequenceId) {
                sequenceId = id
                val navController = Navigation.findNavController(this, R.id.nav_host_fragment)
                val args = SequenceFragmentArgs(id)
                val bundle = Bundle()
                bundle.putString("sequence_id", args.sequenceId)
                // The bundle becomes the start destination's arguments, so the sequence screen
                // opens with this id under "sequence_id".
                navController.setGraph(R.navigation.main_nav_graph, bundle)
            }
        })
        mainViewModel.uiState.observe(this, Observer<Clock> {
            // A local clock enables the transport and shows stop while running, play otherwise. A
            // stopped clock clears the BPM text and disables both buttons but leaves the
            // start/stop icon as it was.
            if (it is LocalClock) {
                binding.bpmValue.text = getString(R.string.bpm_with_value, it.bpm)
                binding.tapTempo.isEnabled = true
                binding.startStop.isEnabled = true
                binding.startStop.setImageResource(if (it.isRunning) R.drawable.ic_stop_black_32dp else R.drawable.ic_play_arrow_black_32dp)
            } else if (it is StoppedClock) {
                binding.bpmValue.text = null
                binding.tapTempo.isEnabled = false
                binding.startStop.isEnabled = false
            }
        })
        mainViewModel.navigationEvents.observe(
            this,
            EventObserver<NavDirections> {
                Navigation.findNavController(
                    this,
                    R.id.nav_host_fragment
                ).navigate(it)
            })
        mainViewModel.eventState.observe(
            this,
            Observer<ClockMode> { clockMode ->
                val attr =
                    if (clockMode is ClockMode.On) R.attr.colorAccent else R.attr.colorPrimary
                val typedValue = TypedValue()
                theme.resolveAttribute(attr, typedValue, true)
                binding.tapTempo.setBackgroundColor(typedValue.data)
            })
        billingClientLifecycle.purchases.observe(this, Observer<List<Purchase>> { list ->
            if (list != null) {
                // Owning the "premium" SKU hides and disables the buy item; without it the item is
                // shown and enabled.
                val hasPremium = list.hasSku("premium")
                val buyPremiumButton = binding.navigationView.menu.findItem(R.id.buy_premium)
                buyPremiumButton.isVisible = !hasPremium
                buyPremiumButton.isEnabled = !hasPremium
                for (purchase in list) {
                    val purchaseToken = purchase.purchaseToken
                    // Only unacknowledged purchases are sent for acknowledgement; each result goes
                    // to BillingAcknowledgeLogger.
                    if (purchase.isAcknowledged) {
                        continue
                    }
                    Log.d("BillingLifecycle", "acknowledgePurchase")
                    val acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build()
                    billingClientLifecycle.billingClient.acknowledgePurchase(
                        acknowledgeParams,
                        BillingAcknowledgeLogger
                    )
                }
            }
        })
        mainViewModel.reviewInfo.observe(this, EventObserver<ReviewInfo> { reviewInfo ->
            reviewManager.launchReviewFlow(this, reviewInfo)
                .addOnSuccessListener(ReviewSuccessListener(this))
            // The flow is under way: the review is not asked for again.
            lifecycleScope.launch { mainViewModel.preferences.setReviewRequested() }
        })
        // Restores the sequence id saved by onSaveInstanceState and sets the graph again with it,
        // matching what the sequenceId observer does.
        if (savedInstanceState != null) {
            val savedState = savedInstanceState.getString("STATE_SEQUENCE_ID")
            if (savedState != null) {
                this.sequenceId = savedState
                val navController = Navigation.findNavController(this, R.id.nav_host_fragment)
                val args = SequenceFragmentArgs(savedState)
                val bundle = Bundle()
                bundle.putString("sequence_id", args.sequenceId)
                navController.setGraph(R.navigation.main_nav_graph, bundle)
            }
        }
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
        // Copied to a local so the mutable property can be smart-cast to non-null; a null id is
        // not saved at all.
        val sequenceId = sequenceId
        if (sequenceId != null) {
            savedInstanceState.putString("STATE_SEQUENCE_ID", sequenceId)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up navigation is left entirely to the nav controller of the host fragment.
        return Navigation.findNavController(this, R.id.nav_host_fragment).navigateUp()
    }

    /**
     * One listener class serves three buttons; the id given in onCreate picks the action, and an
     * unknown id does nothing.
     */
    private inner class ClickListener internal constructor(
        private val id: Int,
        private val activity: MainActivity
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            when (id) {
                0 -> {
                    // Nothing happens until the service is bound, or when it has no project or its
                    // clock is not a LocalMidiClock.
                    val service = activity.mainViewModel.service.value
                    if (service != null) {
                        val project = service.project
                        project?.apply {
                            clock.apply {
                                if (this is LocalMidiClock) {
                                    if (isRunning) {
                                        stop()
                                        // note off for every note on every MIDI channel
                                        val data = ByteArray(3)
                                        // Sends a note-off message for all 16 channels × 128
                                        // notes, 2048 sends in all. The status byte is 128 plus
                                        // the channel and the velocity is 0, so channel 9, note 60
                                        // gives bytes 137, 60, 0. One three-byte buffer is reused
                                        // for every send.
                                        for (channel in 0..15) {
                                            for (note in 0..127) {
                                                data[0] = (channel + 128).toByte()
                                                data[1] = note.toByte()
                                                data[2] = 0
                                                service.midiOutput.send(data)
                                            }
                                        }
                                    } else if (!isRunning) {
                                        // The tick counters start from zero on every start, so
                                        // timing does not carry over from the previous run.
                                        accumulatedNanos = 0L
                                        lastTickNanos = 0L
                                        val executorService =
                                            Executors.newSingleThreadScheduledExecutor(LocalMidiClockThreadFactory)
                                        val tickRunnable = CallbackRunnable(TickFunction(this))
                                        // TickFunction first runs at once and then 10 ms after
                                        // each run ends; fixed delay means a slow tick pushes the
                                        // next one back instead of stacking up runs.
                                        executorService.scheduleWithFixedDelay(
                                            tickRunnable,
                                            0L,
                                            10L,
                                            TimeUnit.MILLISECONDS
                                        )
                                        // Kept on the clock so the running state and a later stop
                                        // can reach this executor.
                                        executor = executorService
                                    }
                                }
                            }
                        }
                        // Republished after both start and stop so observers of projectState see
                        // the new running state; it becomes null if the service has no project.
                        service.projectState.value = service.project?.toProjectState()
                    }
                }
                1 -> activity.mainViewModel.bpmTapper.tap()
                // Opens the BPM chooser dialog through a global action, so it works from any
                // destination.
                2 -> Navigation.findNavController(activity, R.id.nav_host_fragment)
                    .navigate(R.id.action_global_bpmChooserDialog, null)
            }
        }
    }

    internal inner class NavigationItemListener constructor(
        private val binding: MainBinding,
        private val activity: MainActivity
    ) : NavigationView.OnNavigationItemSelectedListener {
        override fun onNavigationItemSelected(item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.buy_premium -> {
                    // The purchase check runs in a coroutine; the drawer below closes without
                    // waiting for it.
                    activity.lifecycleScope.launch {
                        val billingViewModel = activity.billingViewModel
                        // An existing premium purchase skips the flow. Otherwise the "premium"
                        // SkuDetails build the params, which the events observer in onCreate
                        // launches; posting delivers them on the main thread later.
                        if (!billingViewModel.purchases.value.hasSku("premium")) {
                            val skuDetails = billingViewModel.skuDetails.value
                            val premiumDetails = if (skuDetails != null) skuDetails["premium"] else null
                            if (premiumDetails != null) {
                                val params = BillingFlowParams.newBuilder().setSkuDetails(premiumDetails).build()
                                billingViewModel.events.postValue(params)
                            } else {
                                Log.e("Billing", "Could not find SkuDetails to make purchase.")
                            }
                        }
                    }
                    binding.drawerLayout.closeDrawer(binding.navigationView)
                }
                R.id.load_project -> {
                    val destination = Navigation.findNavController(
                        activity,
                        R.id.nav_host_fragment
                    ).currentDestination
                    // Does nothing when the load screen is already shown, so repeated taps don't
                    // stack copies of it.
                    if (destination == null || destination.id != R.id.loadProjectFragment) {
                        activity.lifecycleScope.launch {
                            val model = activity.mainViewModel
                            // Premium owners go to the load screen and others to the
                            // locked-feature dialog; both go through mutableNavigationEvents,
                            // which the navigationEvents observer in onCreate navigates.
                            if (model.billingClientLifecycle.purchases.value.hasSku("premium")) {
                                model.mutableNavigationEvents.value =
                                    ConsumableEvent(MainNavGraphDirections.actionGlobalLoadProjectFragment())
                            } else {
                                model.mutableNavigationEvents.value =
                                    ConsumableEvent(MainNavGraphDirections.actionGlobalLockedFeatureDialog())
                            }
                        }
                    }
                    binding.drawerLayout.closeDrawer(binding.navigationView)
                }
                R.id.new_project -> {
                    val service = activity.mainViewModel.service.value
                    if (service != null) {
                        // Replaces the current project with a fresh sequencer from the project
                        // factory; nothing happens while the service is unbound.
                        service.applyProject(service.projectFactory.createSequencer())
                    }
                    binding.drawerLayout.closeDrawer(binding.navigationView)
                }
                R.id.ossLicenses -> {
                    Navigation.findNavController(activity, R.id.nav_host_fragment)
                        .navigate(R.id.action_global_ossLicensesActivity, null)
                    binding.drawerLayout.closeDrawer(binding.navigationView)
                }
                R.id.privacyPolicy -> {
                    Navigation.findNavController(activity, R.id.nav_host_fragment)
                        .navigate(R.id.action_global_privacyPolicyActivity, null)
                    binding.drawerLayout.closeDrawer(binding.navigationView)
                }
                R.id.save_project -> {
                    // Saving is a suspend call, so it runs in the activity's lifecycleScope and is
                    // cancelled if the activity is destroyed.
                    activity.lifecycleScope.launch { activity.mainViewModel.saveProject() }
                    binding.drawerLayout.closeDrawer(binding.navigationView)
                }
                else -> return false
            }
            return true
        }
    }
}
