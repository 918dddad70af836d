/*
 * Copies the server profile's level, vocabulary size and all-time card count onto the stored user
 * in Realm within one transaction. Only those three fields change; the rest of the stored user
 * stays as it was. Error responses, empty bodies, a missing stored user and network failures all
 * leave Realm untouched.
 */
package com.torritra.home.ui

import com.torritra.commons.persistent.model.ProfileModel
import com.torritra.util.RealmUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import io.realm.Realm

class ProfileSyncCallback : Callback<ProfileModel> {
    override fun onResponse(call: Call<ProfileModel>, response: Response<ProfileModel>) {
        if (response.isSuccessful) {
            val profileModel = response.body()
            if (profileModel != null) {
                Realm.getDefaultInstance().use { internalRealm ->
                    val owner = RealmUtils.fetchUser(internalRealm) ?: return@use
                    internalRealm.beginTransaction()
                    owner.level = profileModel.level
                    owner.vocabularySize = profileModel.vocabularySize
                    owner.allTimeCardsCreated = profileModel.allTimeCardsCreated
                    internalRealm.copyToRealmOrUpdate(owner)
                    internalRealm.commitTransaction()
                }
            }
        }
    }

    override fun onFailure(call: Call<ProfileModel>, t: Throwable) {

    }
}
