package com.torritra.home.ui

import io.realm.Realm
import io.realm.RealmObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

/**
 * Stores a list that the server answers for a language, keyed by [keyed] (which sets the field its
 * model's KEY names), replacing the stored copy; then [stored] lists it again.
 */
class StoredListCallback<T : RealmObject>(private val keyed: (T) -> Unit, private val stored: () -> Unit) : Callback<T> {
    override fun onResponse(call: Call<T>, response: Response<T>) {
        val list = response.body()
        if (!response.isSuccessful || list == null) return
        // keyed runs before the save, so the copy replaces the row stored under that key.
        keyed(list)
        Realm.getDefaultInstance().use { realm -> realm.executeTransaction { it.copyToRealmOrUpdate(list) } }
        // Runs only after a successful save. A failure leaves the stored copy and skips this step.
        stored()
    }

    override fun onFailure(call: Call<T>, t: Throwable) {
        Timber.w(t, "%s request failed", call.request().url)
    }
}
