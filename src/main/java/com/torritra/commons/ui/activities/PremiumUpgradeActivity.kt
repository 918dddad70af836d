package com.torritra.commons.ui.activities

import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.torritra.R
import com.torritra.commons.controllers.BillingManager
import com.torritra.commons.controllers.BillingUtils
import com.torritra.commons.network.RestClient
import com.torritra.commons.network.api.ProfileService
import com.torritra.commons.network.beans.requests.RequestPurchase
import com.torritra.home.ui.PurchaseCallback
import com.torritra.util.GlobalSettings
import com.torritra.util.RealmUtils
import com.torritra.util.TorriTraUtils
import io.realm.Realm

/**
 * The upgrade screen; the extra "source" tells where the user came from. It lists the premium
 * plans the store answers for Home's SKUs and starts the buy flow for the one tapped; a finished
 * purchase is acknowledged by BillingManager and its receipt sent to the back end, which raises
 * the user's level. Without a store no plan is listed and nothing can be bought.
 */
class PremiumUpgradeActivity : BaseActivity(), BillingManager.BillingUpdatesListener {
    private var billingManager: BillingManager? = null
    private var skuDetailsList: List<SkuDetails>? = null

    // The SKUs as Home names them: single-language builds add the language code.
    private fun sku(id: String) =
        if (TorriTraUtils.isMultiLanguage()) id else "${id}_${TorriTraUtils.getMetaKey(this, "language_code")}"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before setContentView so the inflated views take the theme.
        setTheme(if (GlobalSettings.darkTheme) R.style.TorriTraTheme_Dark else R.style.TorriTraTheme_Light)
        // Recorded before any purchase; a missing extra counts as "button".
        GlobalSettings.setPurchaseSource(intent.getStringExtra("source") ?: "button")
        setContentView(R.layout.activity_premium_upgrade)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Drawn before the store answers: a premium user sees that message, and anyone else sees
        // the no-plans message until the plans arrive.
        showPlans()
    }

    override fun onStart() {
        super.onStart()
        // The billing connection lives from onStart to onStop; its set-up ends in
        // onBillingClientSetupFinished, which asks for the plans.
        billingManager = BillingManager(this, this)
    }

    override fun onStop() {
        super.onStop()
        billingManager?.closeBilling()
        // Nulled so that a plan button tapped after stop does nothing.
        billingManager = null
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun onBillingClientSetupFinished() {
        // skuList[0], the monthly SKU, is the one logged with the checkout.
        val skuList = listOf(sku(BillingUtils.PREMIUM_MONTH), sku(BillingUtils.PREMIUM_SIX_MONTHS), sku(BillingUtils.PREMIUM_ONE_YEAR))
        billingManager?.querySkuDetailsAsync(skuList, BillingClient.SkuType.SUBS) { billingResult, list ->
            runOnUiThread {
                // Any response other than OK drops the list, which shows the no-plans message.
                skuDetailsList = if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) list else null
                BillingUtils.logCheckout(skuDetailsList, skuList[0])
                showPlans()
            }
        }
    }

    /** One button per plan for a free user; a premium user, or no plan from the store, gets a message only. */
    private fun showPlans() {
        // A level above 0 counts as premium, and no stored user counts as free. use closes the
        // Realm instance.
        val premium = Realm.getDefaultInstance().use { (RealmUtils.fetchUser(it)?.level ?: 0) > 0 }
        val plans = if (premium) emptyList() else skuDetailsList.orEmpty()
        val planViews = findViewById<LinearLayout>(R.id.ll_plans)
        // Cleared first, so drawing again after the store answers doesn't duplicate buttons.
        planViews.removeAllViews()
        for (skuDetails in plans) {
            planViews.addView(Button(this).apply {
                text = getString(R.string.upgrade_plan, skuDetails.title, skuDetails.price)
                // billingManager is read at tap time, so a tap after onStop starts nothing.
                setOnClickListener { billingManager?.initiatePurchaseFlow(skuDetails) }
            })
        }
        findViewById<TextView>(R.id.tv_upgrade_status).setText(when {
            premium -> R.string.upgrade_status_premium
            plans.isEmpty() -> R.string.upgrade_status_no_plans
            else -> R.string.upgrade_status_choose
        })
    }

    // Owned purchases found on set-up are sent by Home; a purchase finished here comes through
    // onSubscriptionActivated.
    override fun onPurchasesUpdated(purchases: List<Purchase>) {
    }

    override fun onSubscriptionActivated(requestPurchase: RequestPurchase) {
        val profileService = RestClient.getInstance().retrofit.create(ProfileService::class.java)
        // The receipt is sent asynchronously; PurchaseCallback handles the back end's answer.
        profileService.purchase(requestPurchase).enqueue(PurchaseCallback(this, requestPurchase, profileService))
    }
}
