package com.torritra.commons.controllers

import android.app.Activity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.torritra.commons.network.beans.requests.RequestPurchase
import org.json.JSONObject

/**
 * Wraps the billing client for one activity and reports results to an optional listener. The
 * manager is its own purchase-update callback, so purchases finished in the buy flow come back
 * through onPurchasesUpdated.
 */
class BillingManager(private val activity: Activity, private val billingUpdatesListener: BillingUpdatesListener?) : PurchasesUpdatedListener {
    /**
     * The client is built once per manager. After closeBilling it is left in the closed state, so
     * it can't be reused; billing needs a new BillingManager.
     */
    private val billingClient: BillingClient? = BillingClient.newBuilder(activity)
            .setListener(this)
            .enablePendingPurchases()
            .build()
    private var isServiceConnected: Boolean = false

    init {
        // This runs only after setup reports success. A failed setup never notifies the listener
        // and never queries purchases.
        val onBillingSetupFinished = Runnable {
            if (billingUpdatesListener != null) {
                billingUpdatesListener.onBillingClientSetupFinished()
            }
            queryPurchases()
        }
        startServiceConnection(onBillingSetupFinished)
    }

    /**
     * Runs the request now if the service is connected, or else starts a new connection and runs
     * it after a successful setup. If setup fails, the request is dropped without any callback.
     */
    private fun executeServiceRequest(runnable: Runnable) {
        if (isServiceConnected) {
            runnable.run()
        } else {
            startServiceConnection(runnable)
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, list: List<Purchase>?) {
        // A non-zero response code or a null list is ignored, so cancellations and errors never
        // reach the listener. Each purchase is handled before the listener sees the whole list.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && list != null) {
            for (purchase in list) {
                handlePurchase(purchase)
            }
            billingUpdatesListener?.onPurchasesUpdated(list)
        }
    }

    private fun handlePurchase(purchase: Purchase) {
        // State 1 is the only state that issues a receipt and an acknowledgement. Any other state
        // does nothing.
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            val requestPurchase = RequestPurchase()
            val receipt = createReceipt(purchase)
            requestPurchase.receipt = receipt
            // The listener gets the receipt before the acknowledge request is sent.
            billingUpdatesListener?.onSubscriptionActivated(requestPurchase)
            tryToAcknowledgePurchase(purchase)
        }
    }

    /**
     * Queries owned "subs" purchases only. The result is passed on only when the response code is
     * 0 and the list is not null.
     */
    private fun queryPurchases() {
        executeServiceRequest(Runnable {
            val client = billingClient ?: return@Runnable
            client.queryPurchasesAsync(BillingClient.SkuType.SUBS) { billingResult, purchasesList ->
                // A failed query is dropped without notifying the listener.
                if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                    return@queryPurchasesAsync
                }
                billingUpdatesListener?.onPurchasesUpdated(purchasesList)
            }
        })
    }

    /**
     * Connects the client; the runnable runs after a successful setup only. A client that is
     * already connected reports success at once, so the pending runnable still runs; a closed one
     * or a device without the store reports a failure and the runnable is dropped.
     */
    private fun startServiceConnection(executeOnSuccess: Runnable?) {
        val client = this.billingClient ?: return
        val stateListener = object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
                isServiceConnected = false
            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Only success sets isServiceConnected and runs the pending request. A disconnect
                // clears the flag, so the next executeServiceRequest reconnects.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    isServiceConnected = true
                    executeOnSuccess?.run()
                }
            }
        }
        if (client.isReady) {
            stateListener.onBillingSetupFinished(
                    BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build())
            return
        }
        client.startConnection(stateListener)
    }

    /**
     * Ends the connection (and the client's purchase-updates receiver). The client is then closed
     * and can't be reused.
     */
    fun closeBilling() {
        billingClient?.endConnection()
        isServiceConnected = false
    }

    /**
     * Builds the receipt from the purchase JSON. Missing keys give "" for strings, false for
     * autoRenewing, and 0 for purchaseTime. purchaseState is always set to 0, whatever the
     * purchase's real state.
     */
    fun createReceipt(purchase: Purchase): RequestPurchase.Receipt {
        val json = JSONObject(purchase.originalJson)
        val receipt = RequestPurchase.Receipt()
        receipt.orderId = json.optString("orderId")
        receipt.autoRenewing = json.optBoolean("autoRenewing")
        receipt.packageName = json.optString("packageName")
        receipt.productId = json.optString("productId")
        receipt.purchaseTime = json.optLong("purchaseTime")
        val purchaseToken = purchase.purchaseToken
        receipt.purchaseToken = purchaseToken
        receipt.purchaseState = 0
        return receipt
    }

    interface BillingUpdatesListener {
        fun onBillingClientSetupFinished()

        fun onPurchasesUpdated(purchases: List<Purchase>)

        fun onSubscriptionActivated(requestPurchase: RequestPurchase)
    }

    /**
     * Launches the buy flow for a single SkuDetails. A flow that can't start reports its error
     * through onPurchasesUpdated with a null list, which this class ignores because the code is
     * non-zero.
     */
    fun initiatePurchaseFlow(skuDetails: SkuDetails) {
        executeServiceRequest(Runnable {
            val client = billingClient ?: return@Runnable
            val params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
            client.launchBillingFlow(activity, params)
        })
    }

    /**
     * SKU lookup of the given type ("subs" or "inapp"). A client that is not connected answers
     * the listener with an error and no list.
     */
    fun querySkuDetailsAsync(skuList: List<String>, billingType: String, listener: SkuDetailsResponseListener) {
        executeServiceRequest(Runnable {
            val client = billingClient ?: return@Runnable
            val params = SkuDetailsParams.newBuilder()
                    .setSkusList(ArrayList(skuList))
                    .setType(billingType)
                    .build()
            client.querySkuDetailsAsync(params, listener)
        })
    }

    /**
     * Acknowledges only purchases that are not acknowledged yet. The result is ignored, so a
     * failed acknowledgement is never retried here.
     */
    fun tryToAcknowledgePurchase(purchase: Purchase) {
        if (!purchase.isAcknowledged) {
            val purchaseToken = purchase.purchaseToken ?: throw IllegalArgumentException("Purchase token must be set")
            val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchaseToken)
                    .build()
            billingClient?.acknowledgePurchase(acknowledgePurchaseParams) {
                // The acknowledgement result is ignored
            }
        }
    }
}
