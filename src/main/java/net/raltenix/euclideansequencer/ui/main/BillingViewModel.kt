/*
 * Passes the billing lifecycle's purchases and SKU details to the UI unchanged, and adds an events
 * stream that carries BillingFlowParams.
 */
package net.raltenix.euclideansequencer.ui.main

import androidx.lifecycle.ViewModel
import h.a.b.livedata.SingleLiveEvent
import com.android.billingclient.api.BillingFlowParams
import net.raltenix.euclideansequencer.billing.BillingClientLifecycle

class BillingViewModel(
    billingClientLifecycle: BillingClientLifecycle
) : ViewModel() {

    val purchases = billingClientLifecycle.purchases
    val events: SingleLiveEvent<BillingFlowParams> = SingleLiveEvent()
    val skuDetails = billingClientLifecycle.skuDetails

}
