package com.torritra.home.ui

import android.app.Activity
import com.torritra.commons.controllers.BillingUtils
import com.torritra.commons.network.api.ProfileService
import com.torritra.commons.network.beans.requests.RequestPurchase
import com.torritra.commons.persistent.model.ProfileModel
import com.torritra.util.RealmUtils
import io.realm.Realm
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber
import java.lang.ref.WeakReference

/**
 * Answer of sending a store purchase to the back end. An accepted receipt raises the stored
 * user's level to the one the server answers with, logs the upgrade and rebuilds the screen so it
 * shows the user as premium. A request that could not be sent is tried again, up to three times
 * in all; a refused receipt changes nothing.
 */
class PurchaseCallback(
    activity: Activity,
    private val requestPurchase: RequestPurchase,
    private val profileService: ProfileService
) : Callback<ProfileModel> {

    /**
     * Held weakly so a slow answer does not keep a closed activity alive.
     */
    private val activityRef = WeakReference(activity)
    /**
     * Counts the first send, so MAX_ATTEMPTS 3 allows two resends.
     */
    private var attempts = 1

    override fun onResponse(call: Call<ProfileModel>, response: Response<ProfileModel>) {
        val profile = response.body()
        if (!response.isSuccessful || profile == null) {
            Timber.w("Purchase refused: %d", response.code())
            return
        }
        Realm.getDefaultInstance().use { realm ->
            val owner = RealmUtils.fetchUser(realm) ?: return@use
            realm.beginTransaction()
            owner.level = profile.level
            realm.copyToRealmOrUpdate(owner)
            realm.commitTransaction()
        }
        BillingUtils.logPurchaseEvent(requestPurchase, null)
        // recreate rebuilds the activity so its views pick up the new level.
        activityRef.get()?.let { if (!it.isFinishing && !it.isDestroyed) it.recreate() }
    }

    override fun onFailure(call: Call<ProfileModel>, t: Throwable) {
        Timber.w(t, "Purchase request failed (attempt %d)", attempts)
        if (attempts < MAX_ATTEMPTS) {
            attempts++
            profileService.purchase(requestPurchase).enqueue(this)
        }
    }

    companion object {
        private const val MAX_ATTEMPTS = 3
    }
}
