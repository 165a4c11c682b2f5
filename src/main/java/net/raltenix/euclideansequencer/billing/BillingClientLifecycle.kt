/*
 * Ties a Play Billing connection to a lifecycle. onCreate builds and connects the client, and a
 * successful setup queries the premium item and existing purchases. The responses, and later
 * purchase updates, are posted to the LiveData fields. One shared instance is made per process
 * through getInstance.
 */
package net.raltenix.euclideansequencer.billing

import android.content.Context
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener

/**
 * Connects the Play Billing client while its owner lives, and publishes the "premium" item's
 * details and the purchases the store reports.
 */
class BillingClientLifecycle private constructor(
    private val applicationContext: Context
) : DefaultLifecycleObserver, PurchasesUpdatedListener, BillingClientStateListener,
    SkuDetailsResponseListener, PurchasesResponseListener {

    /**
     * Posted with the full list on each successful query or update. An empty update clears it.
     */
    val purchases = MutableLiveData<List<Purchase>>()

    /** "premium" once a premium purchase is present, null otherwise. */
    val purchaseState = MutableLiveData<String?>()

    val skuDetails = MutableLiveData<Map<String, SkuDetails>>()

    /**
     * Assigned in onCreate. onDestroy reads it, so it needs onCreate to have run first.
     */
    lateinit var billingClient: BillingClient

    override fun onCreate(owner: LifecycleOwner) {
        billingClient = BillingClient.newBuilder(applicationContext)
            .setListener(this)
            .enablePendingPurchases()
            .build()
        // Setup finishes asynchronously, and onBillingSetupFinished continues the flow.
        billingClient.startConnection(this)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // The connection is ended only when the client reports it is ready.
        if (billingClient.isReady) billingClient.endConnection()
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        Log.d(TAG, "onBillingSetupFinished: ${billingResult.responseCode} ${billingResult.debugMessage}")
        // Both queries start only after a successful setup. Any other result leaves the LiveData
        // fields without values.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            val params = SkuDetailsParams.newBuilder()
                .setType(BillingClient.SkuType.INAPP)
                .setSkusList(listOf(PREMIUM))
                .build()
            billingClient.querySkuDetailsAsync(params, this)
            billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, this)
        }
    }

    override fun onBillingServiceDisconnected() {
        Log.d(TAG, "onBillingServiceDisconnected")
    }

    override fun onSkuDetailsResponse(billingResult: BillingResult, list: MutableList<SkuDetails>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // Keyed by SKU id. A null list posts an empty map.
            skuDetails.postValue(list.orEmpty().associateBy { it.sku })
        }
    }

    override fun onQueryPurchasesResponse(billingResult: BillingResult, list: MutableList<Purchase>) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) processPurchases(list)
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, list: MutableList<Purchase>?) {
        // Non-OK results, such as a cancelled purchase, leave the posted values as they were.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) processPurchases(list.orEmpty())
    }

    private fun processPurchases(list: List<Purchase>) {
        purchases.postValue(list)
        // postValue lets the billing callbacks publish from any thread.
        purchaseState.postValue(if (list.hasSku(PREMIUM)) PREMIUM else null)
    }

    companion object {
        private const val TAG = "BillingLifecycle"
        private const val PREMIUM = "premium"

        @Volatile
        @JvmField
        var instance: BillingClientLifecycle? = null

        /**
         * Checks twice so the lock is taken only until the instance exists. The application
         * context is stored so that no Activity is held.
         */
        fun getInstance(context: Context): BillingClientLifecycle =
            instance ?: synchronized(this) {
                instance ?: BillingClientLifecycle(context.applicationContext).also { instance = it }
            }
    }
}

/** Whether one of the purchases is of [sku]; false for no purchases. */
fun List<Purchase>?.hasSku(sku: String): Boolean = this?.any { it.skus.contains(sku) } ?: false
