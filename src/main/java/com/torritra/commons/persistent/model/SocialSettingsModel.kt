/*
 * Realm object with title and description entries for signup, reward and all, plus a twitter set.
 */
package com.torritra.commons.persistent.model

import io.realm.RealmObject

open class SocialSettingsModel() : RealmObject() {
    var signup: SocialSettingsTypeModel? = null
    var reward: SocialSettingsTypeModel? = null
    var all: SocialSettingsTypeModel? = null
    var twitter: SocialSettingsNetworkModel? = null
}
