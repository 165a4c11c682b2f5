package app.billing.lifecycle

import android.util.Log
import b.b.a.a.b_2
import b.b.a.a.g_2

/**
 * Debug-logs the acknowledge result under the "BillingLifecycle" tag.
 */
object BillingAcknowledgeLogger : b_2 {
    override fun a(result: g_2) {
        // Logs both fields of the result on one line, with no further handling.
        Log.d("BillingLifecycle", "acknowledgePurchase: ${result.a} ${result.b}")
    }
}
