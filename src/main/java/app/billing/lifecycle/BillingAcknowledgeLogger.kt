/*
 * Logs the response code and debug message of every purchase acknowledgement result under the
 * BillingLifecycle tag, and does nothing else with the result.
 */
package app.billing.lifecycle

import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingResult

object BillingAcknowledgeLogger : AcknowledgePurchaseResponseListener {
    override fun onAcknowledgePurchaseResponse(result: BillingResult) {
        Log.d("BillingLifecycle", "acknowledgePurchase: ${result.responseCode} ${result.debugMessage}")
    }
}
