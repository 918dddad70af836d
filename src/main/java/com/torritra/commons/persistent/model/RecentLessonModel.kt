/*
 * Stores one recently opened lesson as a Realm object: its collection, progress, completion flag,
 * neighbouring lesson ids and access time.
 */
package com.torritra.commons.persistent.model

import io.realm.RealmObject

open class RecentLessonModel() : RealmObject() {
    var contentId: Int = 0
    var collectionId: Int = 0
    var collectionTitle: String? = null
    var title: String? = null
    var imageUrl: String? = null
    var percentCompleted: Double = 0.0
    var isCompleted: Boolean = false
    var previousLessonId: Int = 0
    var nextLessonId: Int = 0
    var accessTime: String? = null

    companion object {
        /**
         * Holds the string "contentId", which is the name of the property declared above.
         */
        val KEY = "contentId"
    }

    /**
     * Wraps the three text fields in single quotes; a null one prints as 'null', because string
     * concatenation turns null into that word.
     */
    override fun toString() = "RecentLessonModel{" +
            "contentId=" + contentId +
            ", collectionId=" + collectionId +
            ", collectionTitle='" + collectionTitle + '\'' +
            ", title='" + title + '\'' +
            ", imageUrl='" + imageUrl + '\'' +
            ", percentCompleted=" + percentCompleted +
            ", completed=" + isCompleted +
            ", previousLessonId=" + previousLessonId +
            ", nextLessonId=" + nextLessonId +
            ", accessTime='" + accessTime + '\'' +
            '}'
}
