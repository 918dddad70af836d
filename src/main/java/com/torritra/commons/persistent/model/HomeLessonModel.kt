/*
 * A Realm-stored lesson record: one row per contentId, holding lesson text, media links, ratings,
 * counters, user flags and links to completion and like records. Gson fills it from JSON, with
 * mediaImageUrl read from "image_url". KEY gives queries the primary key field name,
 * getDateTimeObj turns stored date strings into DateTime values, and toString prints every field
 * for logging.
 */
package com.torritra.commons.persistent.model

import com.google.gson.annotations.SerializedName
import com.torritra.commons.persistent.model.realm.RealmString

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

import org.joda.time.DateTime

/**
 * The class is open and every property has a default value because Realm builds proxy subclasses
 * and needs a no-argument constructor; removing either breaks Realm's generated code.
 */
open class HomeLessonModel : RealmObject() {
    /**
     * Realm keeps contentId unique: copyToRealm with an id already stored throws, while
     * copyToRealmOrUpdate overwrites that row. Objects never given an id all share 0 and so
     * collide.
     */
    @PrimaryKey
    var contentId: Int = 0

    var url: String? = null
    var pos: Int = 0
    var title: String? = null
    var description: String? = null
    /**
     * Dates such as pubDate, sharedDate and lastRoseReceived are kept as raw strings;
     * getDateTimeObj converts them when a DateTime is needed.
     */
    var pubDate: String? = null
    var imageUrl: String? = null
    var audio: String? = null
    var externalAudio: String? = null
    var duration: Int = 0
    var status: String? = null
    var sharedDate: String? = null
    var originalUrl: String? = null
    var wordCount: Int = 0
    var uniqueWordCount: Int = 0
    var text: String? = null
    var normalizedText: String? = null
    var lessonRating: Double = 0.0
    var audioRating: Double = 0.0
    var collectionId: Int = 0
    var collectionTitle: String? = null
    var classicUrl: String? = null
    var previousLessonId: Int = 0
    var nextLessonId: Int = 0
    var readTimes: Int = 0
    var listenTimes: Int = 0
    var isCompleted: Boolean = false
    var newWordsCount: Int = 0
    var isRoseGiven: Boolean = false
    var giveRoseUrl: String? = null
    var price: Int = 0
    var isOpened: Boolean = false
    var percentCompleted: Double = 0.0
    var lastRoseReceived: String? = null
    var sharedByName: String? = null
    var isFavorite: Boolean = false
    var exercises: String? = null
    var notes: String? = null
    var viewsCount: Int = 0
    var providerName: String? = null
    var providerDescription: String? = null
    var providerImageUrl: String? = null
    var sharedByImageUrl: String? = null
    var isSharedByIsFriend: Boolean = false
    var isCanEdit: Boolean = false
    var lessonVotes: Int = 0
    var audioVotes: Int = 0
    var level: String? = null
    var difficulty: Double = 0.0
    var rosesCount: Int = 0
    var newWords: Int = 0
    var cardsCount: Int = 0
    var isAvailable: Boolean = false
    var isDownloaded: Boolean = false
    var progressDownloaded: Int = 0
    /**
     * Each tag string is wrapped in a RealmString object so it can be held in a RealmList; null
     * means no list was set, which differs from an empty list.
     */
    var tags: RealmList<RealmString>? = null
    /**
     * These are links to other Realm objects, not copies; they stay null when the source data had
     * no such record.
     */
    var lastUserCompleted: LessonUserCompletedModel? = null
    var lastUserLiked: LessonUserLikedModel? = null
    /**
     * Gson reads and writes this property under the JSON key "image_url". The other properties
     * carry no annotation, so their JSON keys follow the naming policy of whatever Gson instance
     * parses them.
     */
    @SerializedName(value = "image_url")
    var mediaImageUrl: String? = null
    var mediaTitle: String? = null
    var ptime: String? = null
    var isPinned: Boolean = false

    /**
     * Reads no field of this object. DateTime.parse uses Joda's ISO parser, so any string in ISO
     * 8601 form parses and any offset it contains is kept. Unparseable text throws
     * IllegalArgumentException, so callers passing possibly malformed stored strings must catch
     * it.
     */
    fun getDateTimeObj(date: String): DateTime {
        return DateTime.parse(date)
    }

    /**
     * String fields are wrapped in single quotes, so a null prints as 'null'. Most boolean labels
     * drop the "is" prefix, but isFavorite and isDownloaded keep it. tags and the two linked
     * objects print through their own toString.
     */
    override fun toString(): String {
        return "HomeLessonModel{" +
                "contentId=" + contentId +
                ", url='" + url + '\'' +
                ", pos=" + pos +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", pubDate='" + pubDate + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", audio='" + audio + '\'' +
                ", externalAudio='" + externalAudio + '\'' +
                ", duration=" + duration +
                ", status='" + status + '\'' +
                ", sharedDate='" + sharedDate + '\'' +
                ", originalUrl='" + originalUrl + '\'' +
                ", wordCount=" + wordCount +
                ", uniqueWordCount=" + uniqueWordCount +
                ", text='" + text + '\'' +
                ", normalizedText='" + normalizedText + '\'' +
                ", lessonRating=" + lessonRating +
                ", audioRating=" + audioRating +
                ", collectionId=" + collectionId +
                ", collectionTitle='" + collectionTitle + '\'' +
                ", classicUrl='" + classicUrl + '\'' +
                ", previousLessonId=" + previousLessonId +
                ", nextLessonId=" + nextLessonId +
                ", readTimes=" + readTimes +
                ", listenTimes=" + listenTimes +
                ", completed=" + isCompleted +
                ", newWordsCount=" + newWordsCount +
                ", roseGiven=" + isRoseGiven +
                ", giveRoseUrl='" + giveRoseUrl + '\'' +
                ", price=" + price +
                ", opened=" + isOpened +
                ", percentCompleted=" + percentCompleted +
                ", lastRoseReceived='" + lastRoseReceived + '\'' +
                ", sharedByName='" + sharedByName + '\'' +
                ", isFavorite=" + isFavorite +
                ", exercises='" + exercises + '\'' +
                ", notes='" + notes + '\'' +
                ", viewsCount=" + viewsCount +
                ", providerName='" + providerName + '\'' +
                ", providerDescription='" + providerDescription + '\'' +
                ", providerImageUrl='" + providerImageUrl + '\'' +
                ", sharedByImageUrl='" + sharedByImageUrl + '\'' +
                ", sharedByIsFriend=" + isSharedByIsFriend +
                ", canEdit=" + isCanEdit +
                ", lessonVotes=" + lessonVotes +
                ", audioVotes=" + audioVotes +
                ", level='" + level + '\'' +
                ", difficulty=" + difficulty +
                ", rosesCount=" + rosesCount +
                ", newWords=" + newWords +
                ", cardsCount=" + cardsCount +
                ", available=" + isAvailable +
                ", isDownloaded=" + isDownloaded +
                ", progressDownloaded=" + progressDownloaded +
                ", tags=" + tags +
                ", lastUserCompleted=" + lastUserCompleted +
                ", lastUserLiked=" + lastUserLiked +
                ", mediaImageUrl='" + mediaImageUrl + '\'' +
                ", mediaTitle='" + mediaTitle + '\'' +
                ", ptime='" + ptime + '\'' +
                ", pinned=" + isPinned +
                '}'
    }

    companion object {
        /**
         * Holds the primary key's property name for Realm queries such as equalTo(KEY, id); it
         * must be changed whenever contentId is renamed.
         */
        val KEY = "contentId"
    }
}
