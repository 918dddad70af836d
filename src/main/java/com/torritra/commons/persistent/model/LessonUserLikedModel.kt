/*
 * Realm record pairing a username with a liked value, both nullable.
 */
package com.torritra.commons.persistent.model

import io.realm.RealmObject

open class LessonUserLikedModel : RealmObject() {
    var username: String? = null
    var liked: String? = null
}
