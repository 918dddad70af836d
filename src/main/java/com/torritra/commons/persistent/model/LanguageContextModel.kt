/*
 * Stores one language's user settings in Realm, identified by pk: the embedded LanguageModel, feed
 * and repetition options, and separate site and email notification settings; SerializedName maps
 * the snake_case JSON keys onto these properties.
 */
package com.torritra.commons.persistent.model

import com.google.gson.annotations.SerializedName
import com.torritra.commons.persistent.model.realm.RealmString

import io.realm.RealmList
import io.realm.RealmObject

open class LanguageContextModel : RealmObject() {
    var pk: Int = 0
    var language: LanguageModel? = null
    var intense: String? = null
    @SerializedName("repetition_lingqs")
    var repetitionLingQs: Int = 0
    @SerializedName("use_feed")
    var isUseFeed: Boolean = false
    /**
     * The dates are held as RealmString objects, not Strings, because this RealmList is typed to a
     * Realm model class.
     */
    @SerializedName("lotd_dates")
    var lotdDates: RealmList<RealmString>? = null
    @SerializedName("site_notifications")
    var siteNotifications: ContextNotificationModel? = null
    @SerializedName("email_notifications")
    var emailNotifications: ContextNotificationModel? = null
    var url: String? = null

    companion object {
        val KEY = "pk"
    }
}
