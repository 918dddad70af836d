/*
 * Wraps a list of profiles with count, next and previous, and unlike ProfileModel it declares no
 * primary key.
 */
package com.torritra.commons.persistent.model

import io.realm.RealmList
import io.realm.RealmObject

open class ProfilesModel : RealmObject() {

    var count = 0
    var next: String? = null
    var previous: String? = null
    var results: RealmList<ProfileModel>? = null
}
