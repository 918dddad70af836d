/*
 * Realm record pairing a username with a completed value, both nullable.
 */
package com.torritra.commons.persistent.model

import io.realm.RealmObject

open class LessonUserCompletedModel : RealmObject() {
    var username: String? = null
    var completed: String? = null
}
