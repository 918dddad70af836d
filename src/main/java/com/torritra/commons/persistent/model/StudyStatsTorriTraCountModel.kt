/*
 * Realm object for one day's count, with its date and weekday as text.
 */
package com.torritra.commons.persistent.model

import io.realm.RealmObject

open class StudyStatsTorriTraCountModel() : RealmObject() {
    var date: String? = null
    var lingqsCreated: Int = 0
    var dayOfWeek: String? = null
}
