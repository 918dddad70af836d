package com.torritra.commons.persistent.model

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.torritra.commons.persistent.model.realm.RealmString
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import java.io.File

/**
 * Realm needs model classes to be open and to have a no-argument constructor, so the class stays
 * open and every property has a default.
 */
open class LessonContentModel: RealmObject() {

    var contentId: Int = 0
    var collectionId: Int = 0
    var pos: Int = 0
    var title: String? = null
    var url: String? = null
    var duration: Int = 0
    var level: String? = null
    var uniqueWordCount: Int = 0
    var wordCount: Int = 0
    var status: String? = null
    var exercises: String? = null

    var isFavorite: Boolean = false
    var isCompleted: Boolean = false
    var percentCompleted: Double = 0.0
    var newWordsCount: Int = 0
    var cardsCount: Int = 0

    /**
     * These ids default to 0 when the server sends no value, so 0 is never a real lesson id to
     * navigate to.
     */
    var previousLessonId: Int = 0
    var nextLessonId: Int = 0

    var videoUrl: String? = null
    var audio: String? = null
    var audioRating: Double = 0.0
    var audioVotes: Int = 0
    var text: String? = null
    var normalizedText: String? = null

    var words: WordsListModel? = null
    var cards: CardsListModel? = null

    var translation: LessonTranslationModel? = null
    var transliteration: TransliterationListModel? = null
    var altScript: TransliterationListModel? = null
    var lessonRating: Double = 0.0
    var lessonVotes: Int = 0

    var imageUrl: String? = null
    var tags: RealmList<RealmString>? = null
    var collectionTitle: String? = null
    var providerName: String? = null
    var providerDescription: String? = null
    var providerImageUrl: String? = null
    var sharedByName: String? = null
    var sharedByImageUrl: String? = null
    var sharedDate: String? = null
    var lastRoseReceived: String? = null

    var classicUrl: String? = null
    var printUrl: String? = null
    var giveRoseUrl: String? = null

    var description: String? = null
    var originalUrl: String? = null
    var pubDate: String? = null
    var externalAudio: String? = null
    var notes: String? = null
    var rosesCount: Int = 0
    var bookmark: BookmarkModel? = null

    var lastUserLiked: LessonUserLikedModel? = null
    /**
     * Gson fills this list from the JSON key "tokenizedText", so the property can be renamed
     * freely, but changing the annotation breaks parsing of paragraphs.
     */
    @SerializedName("tokenizedText")
    var paragraphs: RealmList<ParagraphModel>? = null

    var listenTimes: Int = 0
    var readTimes: Int = 0
    var viewsCount: Int = 0

    var price: Int = 0
    var progressDownloaded: Int = 0

    var isCanEdit: Boolean = false
    var isOpened: Boolean = false
    var isRoseGiven: Boolean = false
    var isSharedByIsFriend: Boolean = false

    /**
     * Local state, not sent by the server: whether the user keeps this lesson stored, whether it
     * may be saved, and the importance flag the bookmark action toggles.
     */
    var isSaved: Boolean = false
    var canSave: Boolean = true
    var importance: Boolean = false

    /**
     * Stored content that unsaving a lesson clears along with its cards and paragraphs.
     */
    var contentPageHtml: String? = null
    var definitions: String? = null
    var indexes: String? = null

    /**
     * This lesson's words, or an empty list when it holds none. The list is the lesson's own link,
     * so it is live in realm, the instance the lesson was read from.
     */
    @Suppress("UNUSED_PARAMETER")
    fun getWords(realm: Realm): WordsListModel = words ?: WordsListModel()

    /**
     * This lesson's cards, or an empty list when it holds none; live in realm like getWords.
     */
    @Suppress("UNUSED_PARAMETER")
    fun getCards(realm: Realm): CardsListModel = cards ?: CardsListModel()

    companion object {
        /**
         * This is the Realm field name used in string-based queries, so it must stay identical to
         * the contentId property name; renaming either side alone makes those lookups fail.
         */
        val KEY = "contentId"

        // Lesson audio is stored in the app files directory as "<contentId>.mp3"
        fun isDownloaded(context: Context, contentId: Int) =
            File(context.filesDir.toString() + "/$contentId.mp3").exists()
    }
}
