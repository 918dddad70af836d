/*
 * Stores one lesson of a collection as a Realm-persisted object, with every property a mutable
 * field that starts at a default (zero, false or null). The companion KEY gives the contentId
 * field's name as a string, so code elsewhere can refer to that field by name.
 */
package com.torritra.commons.persistent.model

import com.torritra.commons.persistent.model.realm.RealmString
import io.realm.RealmList
import io.realm.RealmObject

/**
 * Declared open because Realm generates proxy subclasses of model classes.
 */
open class CollectionLessonModel: RealmObject() {

    var contentId: Int = 0
    var pos: Int = 0
    var collectionId: Int = 0
    var title: String? = null
    var description: String? = null
    /**
     * Null until assigned, and its entries are RealmString wrappers rather than plain strings.
     */
    var tags: RealmList<RealmString>? = null
    var status: String? = null
    var url: String? = null
    var pubDate: String? = null
    var imageUrl: String? = null
    var audio: String? = null
    var externalAudio: String? = null
    var duration: Int = 0
    var level: String? = null
    var wordCount: Int = 0
    var uniqueWordCount: Int = 0
    var text: String? = null
    var notes: String? = null
    var normalizedText: String? = null
    var audioVotes: Int = 0
    var lessonVotes: Int = 0
    var audioRating: Double = 0.0
    var lessonRating: Double = 0.0
    var difficulty: Double = 0.0
    var price: Int = 0
    var sharedByName: String? = null
    var sharedByImageUrl: String? = null
    var sharedDate: String? = null
    var collectionTitle: String? = null
    var percentCompleted: Double = 0.0
    var isCompleted: Boolean = false
    var cardsCount: Int = 0
    var isOpened: Boolean = false
    var isRoseGiven: Boolean = false
    var isSharedByIsFriend: Boolean = false
    var lastRoseReceived: String? = null
    var providerName: String? = null
    var providerDescription: String? = null
    var providerImageUrl: String? = null
    var isFavorite: Boolean = false
    var isCanEdit: Boolean = false
    var giveRoseUrl: String? = null
    var viewsCount: Int = 0
    var readTimes: Int = 0
    var listenTimes: Int = 0
    var rosesCount: Int = 0
    var newWordsCount: Int = 0
    var originalUrl: String? = null
    var newWords: Int = 0
    var classicUrl: String? = null
    /**
     * Holds 0 until assigned, the same as every Int field here.
     */
    var previousLessonId: Int = 0
    var nextLessonId: Int = 0
    var exercises: String? = null

    companion object {
        /**
         * Must match the contentId property name exactly, so renaming that property requires
         * changing this string too.
         */
        val KEY = "contentId"
    }

}
