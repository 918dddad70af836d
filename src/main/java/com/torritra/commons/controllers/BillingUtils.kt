/*
 * Sends purchase analytics events and sends nothing when TorriTraUtils.isDebug() returns true.
 * logCheckout fires one checkout event for each store product whose id equals the given id.
 * logPurchaseEvent puts the purchase receipt, the user's stored language and the matching
 * product's price into a single upgrade event. The two functions share no state, so they can be
 * called in either order.
 */
package com.torritra.commons.controllers

import android.os.Bundle

import com.android.billingclient.api.SkuDetails
import com.torritra.commons.network.beans.requests.RequestPurchase
import com.torritra.util.GlobalSettings
import com.torritra.util.LQAnalytics
import com.torritra.util.TorriTraUtils
import com.torritra.util.RealmUtils

import org.joda.time.DateTime

import io.realm.Realm

object BillingUtils {

    const val PREMIUM_MONTH = "lqa_001"

    const val PREMIUM_SIX_MONTHS = "lqa_002"

    const val PREMIUM_ONE_YEAR = "lqa_003"

    /**
     * A null or empty list logs nothing, and each entry whose product id equals premiumMonth adds
     * one event.
     */
    fun logCheckout(skuDetailsList: List<SkuDetails>?, premiumMonth: String) {
        if (!TorriTraUtils.isDebug() && !skuDetailsList.isNullOrEmpty()) {
            for (skuDetails in skuDetailsList) {
                if (skuDetails.sku == premiumMonth) {
                    LQAnalytics.logEvent("checkout_started", null)
                }
            }
        }
    }

    fun logPurchaseEvent(purchase: RequestPurchase?, skuDetailsList: List<SkuDetails>?) {
        if (!TorriTraUtils.isDebug() && purchase != null && purchase.receipt != null) {
            val paymentSource = GlobalSettings.getPurchaseSource()
            // use closes the Realm instance after the read, and a missing user or language leaves
            // the language blank.
            val language = Realm.getDefaultInstance().use { realm ->
                RealmUtils.fetchUser(realm)?.language.orEmpty()
            }

            // Amount and currency stay 0.0 and blank unless an entry in skuDetailsList matches the
            // receipt's product id.
            var amount = 0.00
            var currencyCode = ""
            if (!skuDetailsList.isNullOrEmpty()) {
                for (skuDetail in skuDetailsList) {
                    if (skuDetail.sku == purchase.receipt?.productId) {
                        // Prices arrive in micro-units, so 4_990_000 micros divides to 4.99.
                        amount = (skuDetail.priceAmountMicros / 1_000_000F).toDouble()
                        currencyCode = skuDetail.priceCurrencyCode
                        break
                    }
                }
            }

            val params = Bundle().apply {
                putString("Upgrade client", "android")
                putString("Upgrade date", DateTime().toString())
                putString("Upgrade language", language)
                putString("Payment platform", "Google")
                // Without a product id, neither the id nor the tier entry is added to the bundle.
                purchase.receipt?.productId?.let { productId ->
                    putString("Product Id", productId)
                    // The match is by substring and the first match wins, so any id that contains
                    // none of the three codes is labelled 1-Month.
                    val productName = when {
                        productId.contains("lqa_001") -> "1-Month"
                        productId.contains("lqa_002") -> "6-Month"
                        productId.contains("lqa_003") -> "12-Month"
                        else -> "1-Month"
                    }
                    putString("Upgrade tier", productName)
                }
                putString("Amount paid", amount.toString())
                putString("Currency", currencyCode)
            }
            LQAnalytics.logEvent("upgrade_confirmation", params)
        }
    }
}
