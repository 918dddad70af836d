package com.torritra.commons.controllers

import android.app.Activity
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import com.android.billingclient.api.ProxyBillingActivity
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.torritra.commons.network.beans.requests.RequestPurchase
import e.b.a.a.a0_2
import e.b.a.a.b
import e.b.a.a.c
import e.b.a.a.d
import e.b.a.a.d0_2
import e.b.a.a.e0_2
import e.b.a.a.e_2
import e.b.a.a.f
import e.b.a.a.g
import e.b.a.a.h
import e.b.a.a.i
import e.b.a.a.j
import e.b.a.a.k
import e.b.a.a.m
import e.b.a.a.q
import e.b.a.a.r
import e.b.a.a.t
import e.b.a.a.u_2
import e.b.a.a.v_2
import e.b.a.a.w_2
import e.b.a.a.z_2
import e.g.a.e.g.i.a
import org.json.JSONException
import org.json.JSONObject
import java.util.Arrays
import java.util.concurrent.CancellationException
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * Wraps the billing client for one activity and reports results to an optional listener. The
 * manager is its own purchase-update callback, so purchases finished in the buy flow come back
 * through onPurchasesUpdated.
 */
class BillingManager(private val activity: Activity, private val billingUpdatesListener: BillingUpdatesListener?) : h {
    /**
     * The client is built once per manager. After closeBilling it is left in the closed state, so
     * it can't be reused; billing needs a new BillingManager.
     */
    private val billingClient: c? = d(null, activity, this)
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

    override fun onPurchasesUpdated(billingResult: g, list: List<Purchase>?) {
        // A non-zero response code or a null list is ignored, so cancellations and errors never
        // reach the listener. Each purchase is handled before the listener sees the whole list.
        if (billingResult.a == 0 && list != null) {
            for (purchase in list) {
                handlePurchase(purchase)
            }
            billingUpdatesListener?.onPurchasesUpdated(list)
        }
    }

    private fun handlePurchase(purchase: Purchase) {
        // State 1 is the only state that issues a receipt and an acknowledgement. Any other state
        // does nothing.
        if (purchase.a() == 1) {
            val requestPurchase = RequestPurchase()
            val receipt = createReceipt(purchase)
            requestPurchase.receipt = receipt
            // The listener gets the receipt before the acknowledge request is sent.
            billingUpdatesListener?.onSubscriptionActivated(requestPurchase)
            tryToAcknowledgePurchase(purchase)
        } else {
            purchase.a()
        }
    }

    /**
     * Queries owned "subs" purchases only. The result is passed on only when the response code is
     * 0 and the list is not null.
     */
    private fun queryPurchases() {
        executeServiceRequest(Runnable {
            val client = billingClient
            var purchasesResult: Purchase.a? = null
            if (client != null) {
                val clientImpl = client as d
                if (!clientImpl.a()) {
                    purchasesResult = Purchase.a(r.l, null)
                } else if (TextUtils.isEmpty("subs")) {
                    a.b("BillingClient", "Please provide a valid SKU type.")
                    purchasesResult = Purchase.a(r.f, null)
                } else {
                    // The work is queued with a 5000 ms timeout, and the caller then blocks up to
                    // 5000 ms on the result. This Runnable runs on whatever thread calls
                    // executeServiceRequest or the setup callback.
                    val future: Future<*> = clientImpl.d(k(clientImpl, "subs"), 5000L, null)
                    purchasesResult = try {
                        future.get(5000L, TimeUnit.MILLISECONDS) as Purchase.a
                    } catch (e: Exception) {
                        // A timeout or cancellation maps to a different result than any other
                        // failure, but both end in the early return below.
                        if (e is TimeoutException || e is CancellationException) {
                            Purchase.a(r.m, null)
                        } else {
                            Purchase.a(r.j, null)
                        }
                    }
                }
            }
            if (purchasesResult != null) {
                // A failed query is dropped without notifying the listener.
                if (purchasesResult.b.a != 0) {
                    return@Runnable
                }
                val purchasesList = purchasesResult.a
                if (purchasesList != null) {
                    val updatesListener = billingUpdatesListener
                    if (updatesListener != null) {
                        updatesListener.onPurchasesUpdated(purchasesList)
                    }
                }
            }
        })
    }

    /**
     * Connection state 1 means connecting and 3 means closed. Only a fresh (0) client goes on to
     * bind. On a failed bind the state is reset to 0 so a later call can retry.
     */
    private fun startServiceConnection(executeOnSuccess: Runnable?) {
        val client = this.billingClient ?: return
        val stateListener = object : e_2 {
            override fun onBillingServiceDisconnected() {
                isServiceConnected = false
            }

            override fun onBillingSetupFinished(billingResult: g) {
                // Only success sets isServiceConnected and runs the pending request. A disconnect
                // clears the flag, so the next executeServiceRequest reconnects.
                if (billingResult.a == 0) {
                    isServiceConnected = true
                    executeOnSuccess?.run()
                }
            }
        }
        val clientImpl = client as d
        // An already-ready client skips binding and reports success at once, so the pending
        // runnable still runs.
        if (clientImpl.a()) {
            a.a("BillingClient", "Service connection is valid. No need to re-initialize.")
            stateListener.onBillingSetupFinished(r.k)
            return
        }
        val connectionState = clientImpl.a_4
        // A connect already in progress reports a non-success result here. The runnable passed to
        // this call is then dropped, not queued behind the first connect.
        if (connectionState == 1) {
            a.b("BillingClient", "Client is already in the process of connecting to billing service.")
            stateListener.onBillingSetupFinished(r.d)
            return
        }
        if (connectionState == 3) {
            a.b("BillingClient", "Client was already closed and can't be reused. Please create another instance.")
            stateListener.onBillingSetupFinished(r.l)
            return
        }
        // The state is marked as connecting before binding, so that a second call during setup
        // takes the branch above.
        clientImpl.a_4 = 1
        val broadcastManager: v_2 = clientImpl.d
        val purchasesReceiver: u_2 = broadcastManager.b
        val context = broadcastManager.a_4
        val filter = IntentFilter("com.android.vending.billing.PURCHASES_UPDATED")
        // The purchases-updated receiver is registered at most once. The flag stops duplicate
        // registration across reconnect attempts.
        if (!purchasesReceiver.b) {
            context.registerReceiver(purchasesReceiver.c.b, filter)
            purchasesReceiver.b = true
        }
        a.a("BillingClient", "Starting in-app billing setup.")
        clientImpl.h = q(clientImpl, stateListener)
        val intent = Intent("com.android.vending.billing.InAppBillingService.BIND")
        intent.setPackage("com.android.vending")
        // Only a service resolved from the Play Store package is accepted. If no service matches,
        // or the package name differs, the code falls through to the unavailable result.
        val queryIntentServices = clientImpl.f.packageManager.queryIntentServices(intent, 0)
        if (queryIntentServices != null && !queryIntentServices.isEmpty()) {
            val serviceInfo = queryIntentServices[0].serviceInfo
            if (serviceInfo != null) {
                val packageName = serviceInfo.packageName
                val className = serviceInfo.name
                if ("com.android.vending" == packageName && className != null) {
                    val component = ComponentName(packageName, className)
                    val intent2 = Intent(intent)
                    intent2.component = component
                    intent2.putExtra("playBillingLibraryVersion", clientImpl.b)
                    // The last argument, 1, is the auto-create bind flag. On success, setup
                    // completes later through the connection object stored in h.
                    if (clientImpl.f.bindService(intent2, clientImpl.h, 1)) {
                        a.a("BillingClient", "Service was bonded successfully.")
                        return
                    }
                    a.b("BillingClient", "Connection to Billing service is blocked.")
                } else {
                    a.b("BillingClient", "The device doesn't have valid Play Store.")
                }
            }
        }
        clientImpl.a_4 = 0
        a.a("BillingClient", "Billing service unavailable on device.")
        stateListener.onBillingSetupFinished(r.c)
    }

    /**
     * Does nothing unless the client reports ready. Whatever happens, the finally block marks it
     * closed (state 3), so startServiceConnection refuses to rebind it afterwards.
     */
    fun closeBilling() {
        val client: c? = this.billingClient
        if (client != null && client.a()) {
            val clientImpl = client as d
            try {
                clientImpl.d.a()
                val connection = clientImpl.h
                if (connection != null) {
                    // The connection's listener is cleared under its lock, so a late service
                    // callback finds no listener to call.
                    synchronized(connection.a_4) {
                        connection.c_3 = null
                        connection.b = true
                    }
                }
                if (clientImpl.h != null && clientImpl.g != null) {
                    a.a("BillingClient", "Unbinding from service.")
                    clientImpl.f.unbindService(clientImpl.h)
                    clientImpl.h = null
                }
                clientImpl.g = null
                val executor = clientImpl.r_2
                if (executor != null) {
                    executor.shutdownNow()
                    clientImpl.r_2 = null
                }
            } catch (e: Exception) {
                a.b("BillingClient", "There was an exception while ending connection: " + e.toString())
            } finally {
                // Marks the client as closed
                clientImpl.a_4 = 3
            }
        }
    }

    /**
     * Builds the receipt from the purchase JSON. Missing keys give "" for strings, false for
     * autoRenewing, and 0 for purchaseTime. purchaseState is always set to 0, whatever the
     * purchase's real state.
     */
    fun createReceipt(purchase: Purchase): RequestPurchase.Receipt {
        val receipt = RequestPurchase.Receipt()
        receipt.orderId = purchase.c.optString("orderId")
        receipt.autoRenewing = purchase.c.optBoolean("autoRenewing")
        receipt.packageName = purchase.c.optString("packageName")
        receipt.productId = purchase.c.optString("productId")
        receipt.purchaseTime = purchase.c.optLong("purchaseTime")
        val purchaseToken = purchase.b()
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
     * Launches the buy flow for a single SkuDetails. Checks that fail before the flow starts
     * report a null list through onPurchasesUpdated, which this class ignores because the code is
     * non-zero.
     */
    fun initiatePurchaseFlow(skuDetails: SkuDetails) {
        executeServiceRequest(Runnable {
            val productDetails = skuDetails
            val list: ArrayList<SkuDetails> = ArrayList<SkuDetails>()
            list.add(productDetails)
            // With exactly one element added just above, the empty and size-above-1 checks can't
            // trigger here.
            if (list.isEmpty()) {
                throw IllegalArgumentException("SkuDetails must be provided.")
            }
            for (index in 0 until list.size) {
                if (list[index] == null) {
                    throw IllegalArgumentException("SKU cannot be null.")
                }
            }
            if (list.size > 1) {
                val firstSku = list[0]
                val firstType = firstSku.d()
                for (index in 0 until list.size) {
                    if (firstType != list[index].d()) {
                        throw IllegalArgumentException("SKUs should have the same type.")
                    }
                }
                val firstPackageName = firstSku.e()
                for (index in 0 until list.size) {
                    if (firstPackageName != list[index].e()) {
                        throw IllegalArgumentException("All SKUs must have the same package name.")
                    }
                }
            }
            val purchaseParams = f()
            // The flag is set when the SKU has a non-empty package name. It then forces the
            // extra-params path, which needs clientImpl.l.
            purchaseParams.a = !list[0].e().isEmpty()
            purchaseParams.b = null
            purchaseParams.e = null
            purchaseParams.c = null
            purchaseParams.d = null
            purchaseParams.f = 0
            purchaseParams.g = list
            purchaseParams.h = false

            if (billingClient != null) {
                val client: c? = billingClient
                val activity1 = activity
                val params = purchaseParams
                val clientImpl = client as d
                if (!clientImpl.a()) {
                    clientImpl.d.b.a_4.onPurchasesUpdated(r.l, null)
                    return@Runnable
                }
                val paramsSkuDetailsList: ArrayList<SkuDetails> = ArrayList()
                paramsSkuDetailsList.addAll(params.g)
                val sku2 = paramsSkuDetailsList[0]
                val skuType = sku2.d()
                // Subscription SKUs need subscription support (i). Without it the flow ends with a
                // failure result.
                if (skuType == "subs") {
                    if (!clientImpl.i) {
                        a.b("BillingClient", "Current client doesn't support subscriptions.")
                        clientImpl.d.b.a_4.onPurchasesUpdated(r.n, null)
                        return@Runnable
                    }
                }
                val skuToReplace = params.c
                if (skuToReplace != null) {
                    if (!clientImpl.j) {
                        a.b("BillingClient", "Current client doesn't support subscriptions update.")
                        clientImpl.d.b.a_4.onPurchasesUpdated(r.o, null)
                        return@Runnable
                    }
                }
                // Any extra parameter needs the extra-params API. Otherwise the flow fails before
                // a buy intent is built.
                if (params.h || params.b != null || params.e != null || params.f != 0 || params.a) {
                    if (!clientImpl.l) {
                        a.b("BillingClient", "Current client doesn't support extra params for buy intent.")
                        clientImpl.d.b.a_4.onPurchasesUpdated(r.g, null)
                        return@Runnable
                    }
                }
                if (paramsSkuDetailsList.size > 1) {
                    if (!clientImpl.o) {
                        a.b("BillingClient", "Current client doesn't support multi-item purchases.")
                        clientImpl.d.b.a_4.onPurchasesUpdated(r.p, null)
                        return@Runnable
                    }
                }
                var str = ""
                // Builds a comma-separated list of the SKUs, used only in log messages.
                for ((i, skuDetails2) in paramsSkuDetailsList.withIndex()) {
                    str = str + skuDetails2.toString()
                    if (i < paramsSkuDetailsList.size - 1) {
                        str = str + ", "
                    }
                }
                a.a("BillingClient", "Constructing buy intent for " + str + ", item type: " + skuType)
                val future: Future<*>
                if (clientImpl.l) {
                    val enablePendingPurchases = clientImpl.m
                    val enablePendingPurchasesForSubs = clientImpl.q
                    val extraParams = Bundle()
                    extraParams.putString("playBillingLibraryVersion", clientImpl.b)
                    if (params.f != 0) {
                        extraParams.putInt("prorationMode", params.f)
                    }
                    if (!TextUtils.isEmpty(params.b)) {
                        extraParams.putString("accountId", params.b)
                    }
                    if (!TextUtils.isEmpty(params.e)) {
                        extraParams.putString("obfuscatedProfileId", params.e)
                    }
                    if (params.h) {
                        extraParams.putBoolean("vr", true)
                    }
                    if (!TextUtils.isEmpty(params.c)) {
                        extraParams.putStringArrayList("skusToReplace", ArrayList(Arrays.asList(params.c)))
                    }
                    if (!TextUtils.isEmpty(params.d)) {
                        extraParams.putString("oldSkuPurchaseToken", params.d)
                    }
                    if (!TextUtils.isEmpty(null)) {
                        extraParams.putString("oldSkuPurchaseId", null as String?)
                    }
                    if (!TextUtils.isEmpty(null)) {
                        extraParams.putString("paymentsSessionData", null as String?)
                    }
                    // Pending purchases are enabled only when both client flags are set.
                    if (enablePendingPurchases && enablePendingPurchasesForSubs) {
                        extraParams.putBoolean("enablePendingPurchases", true)
                    }
                    val skusWithSkuDetails = ArrayList<String>()
                    val skusWithOfferIdTokens = ArrayList<String>()
                    val skusWithOfferIds = ArrayList<String>()
                    val skusWithOfferTypes = ArrayList<Int>()
                    var hasOfferIdToken = false
                    var hasOfferId = false
                    var hasOfferType = false
                    // The offer lists stay index-aligned with the SKU list, with an empty value or
                    // 0 for SKUs that have none. Each list is sent only if at least one entry is
                    // non-empty.
                    for (i2 in 0 until paramsSkuDetailsList.size) {
                        val skuDetails = paramsSkuDetailsList[i2]
                        if (!skuDetails.b.optString("skuDetailsToken").isEmpty()) {
                            skusWithSkuDetails.add(skuDetails.b.optString("skuDetailsToken"))
                        }
                        val skuDetailsJson = skuDetails.a
                        var offerIdTokenValue = ""
                        try {
                            offerIdTokenValue = JSONObject(skuDetailsJson).optString("offer_id_token")
                        } catch (e: JSONException) {
                            // Unparsable details leave the offer token empty
                        }
                        val offerId = skuDetails.b.optString("offer_id")
                        val offerType = skuDetails.b.optInt("offer_type")
                        skusWithOfferIdTokens.add(offerIdTokenValue)
                        hasOfferIdToken = hasOfferIdToken or !TextUtils.isEmpty(offerIdTokenValue)
                        skusWithOfferIds.add(offerId)
                        hasOfferId = hasOfferId or !TextUtils.isEmpty(offerId)
                        skusWithOfferTypes.add(offerType)
                        hasOfferType = hasOfferType or (offerType != 0)
                    }
                    if (!skusWithSkuDetails.isEmpty()) {
                        extraParams.putStringArrayList("skuDetailsTokens", skusWithSkuDetails)
                    }
                    // Offer-id tokens need multi-item support (o). Otherwise the flow is aborted.
                    if (hasOfferIdToken) {
                        if (!clientImpl.o) {
                            clientImpl.d.b.a_4.onPurchasesUpdated(r.h, null)
                            return@Runnable
                        }
                        extraParams.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", skusWithOfferIdTokens)
                    }
                    if (hasOfferId) {
                        extraParams.putStringArrayList("SKU_OFFER_ID_LIST", skusWithOfferIds)
                    }
                    if (hasOfferType) {
                        extraParams.putIntegerArrayList("SKU_OFFER_TYPE_LIST", skusWithOfferTypes)
                    }
                    val hasSkuPackageName = !TextUtils.isEmpty(sku2.e())
                    if (hasSkuPackageName) {
                        extraParams.putString("skuPackageName", sku2.e())
                    }
                    if (!TextUtils.isEmpty(null)) {
                        extraParams.putString("accountName", null as String?)
                    }
                    // The first SKU is the main item; later SKUs go in additionalSkus. For
                    // example, 3 SKUs give 2 additional entries.
                    if (paramsSkuDetailsList.size > 1) {
                        val additionalSkusList = ArrayList<String>(paramsSkuDetailsList.size - 1)
                        var for_length = 1
                        while (for_length < paramsSkuDetailsList.size) {
                            additionalSkusList.add(paramsSkuDetailsList[for_length].c())
                            for_length++
                        }
                        extraParams.putStringArrayList("additionalSkus", additionalSkusList)
                    }
                    val proxyPackage = activity1.intent.getStringExtra("PROXY_PACKAGE")
                    if (!TextUtils.isEmpty(proxyPackage)) {
                        val proxyPackage1 = activity1.intent.getStringExtra("PROXY_PACKAGE")
                        extraParams.putString("proxyPackage", proxyPackage1)
                        try {
                            extraParams.putString("proxyPackageVersion", clientImpl.e_4.packageManager.getPackageInfo(proxyPackage1, 0).versionName)
                        } catch (e: PackageManager.NameNotFoundException) {
                            extraParams.putString("proxyPackageVersion", "package not found")
                        }
                    }
                    // The API version sent with the request is picked by capability, from 15 down
                    // to 6.
                    val billingFlowParamsVersion = if (clientImpl.p && hasSkuPackageName) {
                        15
                    } else if (clientImpl.m) {
                        9
                    } else if (params.h) {
                        7
                    } else {
                        6
                    }
                    future = clientImpl.d(d0_2(clientImpl, billingFlowParamsVersion, sku2, skuType, params, extraParams), 5000L, null)
                } else {
                    future = if (skuToReplace != null) {
                        clientImpl.d(e0_2(clientImpl, params, sku2), 5000L, null)
                    } else {
                        clientImpl.d(j(clientImpl, sku2, skuType), 5000L, null)
                    }
                }
                try {
                    // Blocks up to 5000 ms for the buy-intent bundle. A zero response starts
                    // ProxyBillingActivity with the PendingIntent; any other code is sent to the
                    // purchase listener.
                    val buyIntentBundle = future.get(5000L, TimeUnit.MILLISECONDS) as Bundle
                    val responseCode = a.d(buyIntentBundle, "BillingClient")
                    a.e(buyIntentBundle, "BillingClient")
                    if (responseCode == 0) {
                        val intent = Intent(activity1, ProxyBillingActivity::class.java)
                        intent.putExtra("BUY_INTENT", buyIntentBundle.getParcelable<PendingIntent>("BUY_INTENT"))
                        activity1.startActivity(intent)
                    } else {
                        a.b("BillingClient", "Unable to buy item, Error response code: " + responseCode)
                        val billingResult = g()
                        billingResult.a = responseCode
                        clientImpl.d.b.a_4.onPurchasesUpdated(billingResult, null)
                    }
                } catch (e: Exception) {
                    // A timeout or cancellation reports a different code than other exceptions.
                    // Both tell the caller to reconnect.
                    if (e is TimeoutException || e is CancellationException) {
                        a.b("BillingClient", "Time out while launching billing flow: ; for sku: " + str + "; try to reconnect")
                        clientImpl.d.b.a_4.onPurchasesUpdated(r.m, null)
                    } else {
                        a.b("BillingClient", "Exception while launching billing flow: ; for sku: " + str + "; try to reconnect")
                        clientImpl.d.b.a_4.onPurchasesUpdated(r.l, null)
                    }
                }
            }
        })
    }

    /**
     * SKU lookup. A null or empty type, or an empty SKU string, either throws or reports an error
     * to the listener. The request uses a 30000 ms timeout, and w_2 wraps the listener for the
     * timeout path.
     */
    fun querySkuDetailsAsync(skuList: List<String>, billingType: String, listener: i) {
        executeServiceRequest(Runnable {
            val skuList1 = ArrayList<String>(skuList)
            val mBillingType = billingType

            if (billingClient != null) {
                val client: c? = billingClient
                val skuList2 = skuList1
                val skuType = mBillingType
                if (skuType == null) {
                    throw IllegalArgumentException("SKU type must be set")
                }
                client as d
                if (!client.a()) {
                    listener.onSkuDetailsResponse(r.l, null)
                    return@Runnable
                }
                if (TextUtils.isEmpty(skuType)) {
                    a.b("BillingClient", "Please fix the input params. SKU type can't be empty.")
                    listener.onSkuDetailsResponse(r.f, null)
                    return@Runnable
                }
                val skusList = ArrayList<t>()
                for (sku in skuList2) {
                    if (TextUtils.isEmpty(sku)) {
                        throw IllegalArgumentException("SKU must be set.")
                    }
                    val skuObj = t(sku)
                    skusList.add(skuObj)
                }

                var listener1 = listener
                val responseObj: Future<*>? = client.d(m(client, mBillingType, skusList, listener), 30000L, w_2(listener1))
                // A null future means the request could not be queued, so the listener gets the
                // client's current error result right away.
                if (responseObj == null) {
                    listener.onSkuDetailsResponse(client.b(), null)
                }
            }
        })
    }

    /**
     * Acknowledges only purchases whose JSON has "acknowledged" set to false. If the key is
     * missing it defaults to true, so nothing is sent. The result is ignored, so a failed
     * acknowledgement is never retried here.
     */
    fun tryToAcknowledgePurchase(purchase: Purchase) {
        val purchase1 = purchase
        if (!purchase1.c.optBoolean("acknowledged", true)) {
            val purchaseToken = purchase1.b() ?: throw IllegalArgumentException("Purchase token must be set")
            val billingParams = e.b.a.a.a()
            billingParams.a = purchaseToken

            if (billingClient != null) {
                val client = billingClient
                val acknowledgePurchaseParams = billingParams
                val createResponseListener = object : b {
                    override fun onAcknowledgePurchaseResponse(billingResult: g) {
                        // The acknowledgement result is ignored
                    }
                }

                val billingClient = client as d
                if (!billingClient.a()) {
                    createResponseListener.onAcknowledgePurchaseResponse(r.l)
                    return
                }
                if (TextUtils.isEmpty(acknowledgePurchaseParams.a)) {
                    a.b("BillingClient", "Please provide a valid purchase token.")
                    createResponseListener.onAcknowledgePurchaseResponse(r.i)
                    return
                }
                // The acknowledge call needs client capability m. Without it, an error result goes
                // to the ignoring listener.
                if (!billingClient.m) {
                    createResponseListener.onAcknowledgePurchaseResponse(r.b)
                    return
                }
                val listener = createResponseListener
                if (billingClient.d(z_2(billingClient, acknowledgePurchaseParams, listener), 30000L, a0_2(listener)) == null) {
                    createResponseListener.onAcknowledgePurchaseResponse(billingClient.b())
                }
            }
        }
    }
}
