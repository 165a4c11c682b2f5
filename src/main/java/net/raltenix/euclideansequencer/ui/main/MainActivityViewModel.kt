/*
 * Backs the main screen by turning the bound sequencer service into LiveData of the current
 * sequence name and clock, turning BPM tap states into an on/off clock mode, and posting one-shot
 * navigation events. The service-based streams go through switchMap, so they subscribe again
 * whenever the service LiveData changes. The tap collector instead reads the service afresh at
 * each completed tap. Saving checks the purchase state before it asks the service to save.
 */
package net.raltenix.euclideansequencer.ui.main

import android.app.Application
import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import app.di.PreferenceStorage
import h.a.b.livedata.ConsumableEvent
import h.a.b.livedata.EmptyLiveData
import app.sequencer.model.BpmTapper
import app.ui.load.SequencerServiceViewModel
import app.sequencer.viewmodel.FirstItemNameFlow
import app.sequencer.viewmodel.ModeFlow
import app.sequencer.viewmodel.NanoTimeSource
import app.sequencer.viewmodel.ReviewRequestListener
import app.clock.Clock
import app.clock.ClockMode
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import net.raltenix.euclideansequencer.R
import net.raltenix.euclideansequencer.billing.BillingClientLifecycle
import net.raltenix.euclideansequencer.service.SequencerService

class MainActivityViewModel(
        val preferences: PreferenceStorage,
        val reviewManager: ReviewManager,
        val billingClientLifecycle: BillingClientLifecycle,
        applicationContext: Application
) : SequencerServiceViewModel(applicationContext) {

    val mutableNavigationEvents = MutableLiveData<ConsumableEvent<NavDirections>>()
    val navigationEvents: LiveData<ConsumableEvent<NavDirections>>
        get() = mutableNavigationEvents

    val mutableReviewInfo = MutableLiveData<ConsumableEvent<ReviewInfo>>()
    val reviewInfo: LiveData<ConsumableEvent<ReviewInfo>>
        get() = mutableReviewInfo

    // Tap states; a completed tap sets the tempo of the bound service
    val bpmTapper = BpmTapper(NanoTimeSource(), viewModelScope)

    /**
     * switchMap drops the old source when the service changes, so a newly bound service never
     * feeds stale names; a null service yields empty LiveData.
     */
    val sequenceId: LiveData<String> = service.switchMap(SequencerStatusMapper()::apply)
    val uiState: LiveData<Clock> = service.switchMap(TransportStateMapper()::apply)
    /**
     * Idle taps map to ClockMode.Off and every other tap state to On; asLiveData collects only
     * while the LiveData is observed.
     */
    val eventState = EventStateMapper(bpmTapper.state).asLiveData()

    init {
        viewModelScope.launch {
            bpmTapper.state
                .collect { state ->
                    if (state is BpmTapper.TapState.TappedState) {
                        // If no service is bound at that moment, the tapped tempo is dropped, not
                        // queued.
                        service.value?.setTempo(state.bpm)
                    }
                }
        }

        viewModelScope.launch {
            // first() takes a single snapshot of each stored value, so later changes to these
            // preferences do not repeat this check.
            val launches = preferences.getLaunchCounter().first()
            val requested = preferences.getReviewRequested().first()

            // Example: with 4 launches nothing happens; with 5 or more and no earlier request, the
            // review flow is requested once per ViewModel creation.
            if (!requested && launches.toInt() >= 5) {
                reviewManager.requestReviewFlow().addOnCompleteListener(ReviewRequestListener(this@MainActivityViewModel))
            }
        }
    }

    class SequencerStatusMapper : Function<SequencerService?, LiveData<String>> {
        /**
         * Only non-null project states reach FirstItemNameFlow, and distinctUntilChanged keeps
         * repeated equal names from notifying observers again.
         */
        override fun apply(input: SequencerService?): LiveData<String> = when (input) {
            null -> EmptyLiveData.create()
            else -> FirstItemNameFlow(input.projectState.filterNotNull()).distinctUntilChanged().asLiveData()
        }
    }

    /** Maps the bound service to the clock of its project state. */
    class TransportStateMapper : Function<SequencerService?, LiveData<Clock>> {
        override fun apply(input: SequencerService?): LiveData<Clock> = when (input) {
            null -> EmptyLiveData.create()
            else -> ModeFlow(input.projectState.filterNotNull()).distinctUntilChanged().asLiveData()
        }
    }

    @OptIn(InternalCoroutinesApi::class)
    class EventStateMapper(private val upstream: Flow<BpmTapper.TapState>) : Flow<ClockMode> {
        /**
         * Each collect call subscribes to upstream anew with its own EventStateCollector.
         */
        override suspend fun collect(downstream: FlowCollector<ClockMode>) {
            upstream.collect(EventStateCollector(downstream))
        }
    }

    class EventStateCollector(val downstream: FlowCollector<ClockMode>) :
        FlowCollector<BpmTapper.TapState> {
        override suspend fun emit(value: BpmTapper.TapState) {
            downstream.emit(if (value is BpmTapper.TapState.IdleState) ClockMode.Off else ClockMode.On)
        }
    }

    suspend fun saveProject() {

        // Any purchase state other than the exact string premium, including null, shows the
        // locked-feature dialog and returns without saving.
        if (billingClientLifecycle.purchaseState.value != "premium") {
            // Setting value directly requires this suspend function to run on the main thread, as
            // viewModelScope does by default.
            mutableNavigationEvents.value =
                ConsumableEvent(ActionOnlyNavDirections(R.id.action_global_lockedFeatureDialog))
            return
        }

        service.value?.saveCurrentProject()
        mutableNavigationEvents.value =
            ConsumableEvent(ActionOnlyNavDirections(R.id.action_global_projectSavedDialog))
    }
}
