/*
 * Realm-stored challenge statistics, filled by Gson from JSON, that mix text fields with two
 * Boolean flags and one integer value.
 */
package com.torritra.commons.persistent.model

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject

// This is a flattened object with primitive attributes only.
open class ChallengeStatsModel : RealmObject() {
    var code: String? = null
    var title: String? = null
    @SerializedName("is_displayed")
    var isDisplayed: String? = null
    var target: String? = null
    var progress: String? = null
    var actual: String? = null
    @SerializedName("is_timed")
    var isTimed: Boolean = false
    var value: Int = 0
    /**
     * The JSON key is_managed maps to the property managed, not isManaged.
     */
    @SerializedName("is_managed")
    var managed: Boolean = false
}
