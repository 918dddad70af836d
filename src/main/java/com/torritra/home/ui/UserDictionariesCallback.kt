package com.torritra.home.ui

import com.torritra.commons.persistent.model.UserDictionariesListModel
import io.realm.Realm
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

/**
 * Stores the user's dictionaries for the language they were asked for, keyed by that language,
 * replacing the stored copy (RealmUtils.fetchDictionariesForLanguage reads it).
 */
class UserDictionariesCallback(private val language: String?) : Callback<UserDictionariesListModel?> {
    override fun onResponse(call: Call<UserDictionariesListModel?>, response: Response<UserDictionariesListModel?>) {
        val dictionaries = response.body()
        // Without a language there is no key to store under, so the answer is dropped.
        if (!response.isSuccessful || dictionaries == null || language == null) return
        // The key comes from the request, not from the answer, so each language keeps its own
        // copy.
        dictionaries.language = language
        Realm.getDefaultInstance().use { realm ->
            realm.beginTransaction()
            realm.copyToRealmOrUpdate(dictionaries)
            realm.commitTransaction()
        }
    }

    override fun onFailure(call: Call<UserDictionariesListModel?>, t: Throwable) {
        Timber.w(t, "User dictionaries request failed")
    }
}
