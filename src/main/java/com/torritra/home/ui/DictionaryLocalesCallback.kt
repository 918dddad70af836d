package com.torritra.home.ui

import com.torritra.commons.persistent.model.DictionaryLocalesList
import io.realm.Realm
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

/**
 * Stores the dictionary locales fetched at Home's start under the fixed key that
 * RealmUtils.fetchLocales reads ("locales"), replacing the stored copy.
 */
class DictionaryLocalesCallback : Callback<DictionaryLocalesList> {
    override fun onResponse(call: Call<DictionaryLocalesList>, response: Response<DictionaryLocalesList>) {
        val locales = response.body()
        if (!response.isSuccessful || locales == null) return
        // The fixed key makes each answer overwrite the single stored row instead of adding
        // another.
        locales.pk = "locales"
        Realm.getDefaultInstance().use { realm ->
            realm.beginTransaction()
            realm.copyToRealmOrUpdate(locales)
            realm.commitTransaction()
        }
    }

    override fun onFailure(call: Call<DictionaryLocalesList>, t: Throwable) {
        // On failure the stored copy stays as it was.
        Timber.w(t, "Dictionary locales request failed")
    }
}
