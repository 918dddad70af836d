/*
 * Realm object holding one title and description pair.
 */
package com.torritra.commons.persistent.model

import io.realm.RealmObject

open class SocialSettingsTypeModel() : RealmObject() {
    var title: String? = null
    var description: String? = null
}
