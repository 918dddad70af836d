/*
 * Realm object holding profile fields that Gson reads from JSON. Only activity_index and blog_url
 * need explicit key mappings, and the other keys match property names directly.
 */
package com.torritra.commons.persistent.model

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject

open class ChallengeProfileModel : RealmObject() {
    var photo: String? = null
    var username: String? = null
    var id: Int = 0
    @SerializedName("activity_index")
    var activityIndex: Int = 0
    @SerializedName("blog_url")
    var blogUrl: String? = null
    var description: String? = null
    var isDeleted: Boolean = false
}
