/*
 * Realm record that holds two limit flags, both false until they are set.
 */
package com.torritra.commons.persistent.model

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject

open class UserLimitsModel : RealmObject() {

    /**
     * Because the annotation targets the backing field, Gson fills these flags from the
     * reached_lingqs_limit and reached_import_limit keys.
     */
    @field:SerializedName("reached_lingqs_limit") var isReachedLingqsLimit: Boolean = false
    @field:SerializedName("reached_import_limit") var isReachedImportLimit: Boolean = false
}
