/*
 * A Realm-persisted record of one collection, holding its identifiers, display text, counts,
 * price, ratings and progress, plus an optional list of lesson models. Numbers default to zero,
 * flags to false and strings and the lesson list to null.
 */
package com.torritra.commons.persistent.model

import io.realm.RealmList
import io.realm.RealmObject

open class CollectionModel : RealmObject() {
    open var pk: Int = 0
    open var title: String? = null
    open var url: String? = null
    open var owner: String? = null
    open var sharedByName: String? = null
    open var level: String? = null
    open var imageUrl: String? = null
    open var cardsCount: Int = 0
    open var lessonsCount: Int = 0
    open var newWordsCount: Int = 0
    open var description: String? = null
    open var price: Int = 0
    open var rosesCount: Int = 0
    open var lessons: RealmList<HomeLessonModel>? = null
    open var completedRatio: Double = 0.0
    open var difficulty: Double = 0.0
    open var isAvailable: Boolean = false

    companion object {
        /**
         * Matches the property name pk, so code can refer to that field by string.
         */
        val KEY = "pk"
    }
}
