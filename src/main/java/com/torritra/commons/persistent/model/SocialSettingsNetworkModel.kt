/*
 * Realm object grouping one network's signup, reward and all title and description entries.
 */
package com.torritra.commons.persistent.model

import io.realm.RealmObject

open class SocialSettingsNetworkModel() : RealmObject() {
    var signup: SocialSettingsTypeModel? = null
    var reward: SocialSettingsTypeModel? = null
    var all: SocialSettingsTypeModel? = null
}
