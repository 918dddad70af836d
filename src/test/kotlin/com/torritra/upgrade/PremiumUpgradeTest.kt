/*
 * Covers the premium upgrade screen for the seeded free account. Before each test the server is
 * reset, the account signs in through ProfileService, and its profile is stored in Realm. One test
 * opens the screen from Home's button and finds no plans offered and nothing granted. The other
 * hands purchases straight to a BillingManager and checks the level on the server, the level in
 * Realm, the recorded receipt and the purchase source.
 */
package com.torritra.upgrade

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.torritra.R
import com.torritra.Screens
import com.torritra.backend.BackendStandIn
import com.torritra.commons.controllers.BillingManager
import com.torritra.commons.network.RestClient
import com.torritra.commons.network.api.ProfileService
import com.torritra.commons.ui.activities.PremiumUpgradeActivity
import com.torritra.home.ui.HomeActivity
import com.torritra.util.GlobalSettings
import com.torritra.util.RealmUtils
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The upgrade screen for the seeded free user: billing finds no store here. */
@RunWith(RobolectricTestRunner::class)
class PremiumUpgradeTest {
    /**
     * Created per test-class instance, and JUnit makes a new instance for each test.
     */
    private val profiles = RestClient.getInstance().retrofit.create(ProfileService::class.java)
    /**
     * A getter, so each assertion sees the server's current account.
     */
    private val reader get() = BackendStandIn.read { it.account("reader")!! }

    @Before
    fun signIn() {
        BackendStandIn.reset()
        GlobalSettings.storeSignIn(profiles.login("reader", "secret123").execute().body()!!)
        val profile = profiles.userProfile.execute().body()!!
        GlobalSettings.setUserId(profile.id)
        Realm.getDefaultInstance().use { realm -> realm.executeTransaction { it.copyToRealmOrUpdate(profile) } }
    }

    /**
     * The level of the user stored in Realm; `!!` fails if no user is stored.
     */
    private fun storedLevel() = Realm.getDefaultInstance().use { RealmUtils.fetchUser(it)!!.level }

    @Test
    fun homesUpgradeButtonOpensTheScreenWhichWithNoStoreOffersNoPlanAndGrantsNothing() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.iv_upgrade).performClick()
        val upgrade = Screens.follow(home) as PremiumUpgradeActivity
        val status = upgrade.findViewById<TextView>(R.id.tv_upgrade_status)
        Screens.settleUntil { status.text.toString() == upgrade.getString(R.string.upgrade_status_no_plans) }
        // Opening from Home's button records "button" as the purchase source.
        assertEquals("button", GlobalSettings.getPurchaseSource())
        // With no plans loaded, the plan list has no rows and the status text says so.
        assertEquals(0, upgrade.findViewById<LinearLayout>(R.id.ll_plans).childCount)
        assertEquals(upgrade.getString(R.string.upgrade_status_no_plans), status.text.toString())
        assertEquals(0, reader.level)
        assertTrue(BackendStandIn.read { it.purchases.isEmpty() })
        assertEquals(0, storedLevel())
    }

    @Test
    fun aPurchaseTheTestSetsReachesTheServerAndRaisesTheLevelButAPendingOneGrantsNothing() {
        // Opened directly with a source extra, which must become the stored purchase source.
        val upgrade = Robolectric.buildActivity(PremiumUpgradeActivity::class.java,
                Intent().putExtra("source", "First Time App Open")).setup().get()
        val ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()
        // Builds a purchase from order JSON with only the state varying, so both calls carry the
        // same token and product.
        fun purchase(state: Int) = Purchase("""{"orderId":"GPA.1","packageName":"com.torritra","productId":"lqa_001",
            "purchaseTime":1,"purchaseState":$state,"purchaseToken":"token-1","autoRenewing":true}""", "signature")
        val billing = BillingManager(upgrade, upgrade)

        // The state-4 purchase is the pending one of the test's name; after a fixed settle, no
        // purchase has reached the server.
        billing.onPurchasesUpdated(ok, listOf(purchase(4)))
        Screens.settle(500)
        assertTrue(BackendStandIn.read { it.purchases.isEmpty() })

        billing.onPurchasesUpdated(ok, listOf(purchase(0)))
        // Waits on the local level because it changes after the server has granted the purchase.
        Screens.settleUntil { storedLevel() > 0 }
        assertEquals(2, reader.level)
        // `single` requires exactly one granted purchase on the server, and its receipt must carry
        // the purchase token.
        assertEquals("token-1", BackendStandIn.read { it.purchases.single { p -> p.granted }.receipt!!.get("purchase_token").asString })
        assertEquals(2, storedLevel())
        assertEquals("First Time App Open", GlobalSettings.getPurchaseSource())
    }
}
