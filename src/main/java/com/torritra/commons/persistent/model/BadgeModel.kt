/*
 * Stores one badge in Realm, identified by the languageAndSlug field that KEY names. Gson reads
 * gainedAt from the JSON key "gained_at"; it is the only field here with a renamed key.
 */
package com.torritra.commons.persistent.model

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject

open class BadgeModel : RealmObject() {

    var languageAndSlug: String? = null
    @SerializedName("gained_at")
    var gainedAt: String? = null
    var goal: Int = 0
    var language: String? = null
    var metAt: String? = null
    var name: String? = null
    var slug: String? = null
    var stat: String? = null

    companion object {
        val KEY = "languageAndSlug"
    }
}
