/*
 * Turns each protocol call into a Retrofit request, using service interfaces built lazily from the
 * Retrofit instance held by RestClient. Most methods call execute(), which blocks the calling
 * thread and throws IOException when the network fails. An HTTP error status comes back as a
 * normal Response and is ignored. Only the two card methods use the response body: they store the
 * returned card in the default Realm. lessonLoad instead enqueues its request and passes the
 * result to the caller's callback. Nothing is shared between calls except the service fields,
 * which are each created by whichever method first needs them.
 */
package com.torritra.commons.network.protocols

import com.torritra.commons.network.RestClient
import com.torritra.commons.network.api.CardService
import com.torritra.commons.network.api.DictionaryService
import com.torritra.commons.network.api.LessonService
import com.torritra.commons.network.api.ProfileService
import com.torritra.commons.network.api.WordService
import com.torritra.commons.network.beans.requests.RequestBookmarkLessonModel
import com.torritra.commons.network.beans.requests.RequestCardModel
import com.torritra.commons.network.beans.requests.RequestDictionariesAddModel
import com.torritra.commons.network.beans.requests.RequestDictionariesOrderModel
import com.torritra.commons.network.beans.requests.RequestLessonUpdateSaveModel
import com.torritra.commons.network.beans.requests.RequestLessonUpdateStatsModel
import com.torritra.commons.network.beans.requests.RequestPlaylistOrderModel
import com.torritra.commons.network.beans.requests.RequestWordsMoveToKnownModel
import com.torritra.commons.network.protocols.base.CardProtocol
import com.torritra.commons.network.protocols.base.DictionaryProtocol
import com.torritra.commons.network.protocols.base.LessonProtocol
import com.torritra.commons.network.protocols.base.ProfileProtocol
import com.torritra.commons.network.protocols.base.WordProtocol
import com.torritra.commons.persistent.model.LessonContentModel
import com.torritra.util.RealmUtils
import io.realm.Realm
import retrofit2.Callback
import java.io.IOException
import java.util.Locale

/**
 * Being a Kotlin object, it has one instance per process, so every caller reuses the same service
 * instances once they are created.
 */
object NetworkController : CardProtocol, WordProtocol, LessonProtocol, DictionaryProtocol,
    ProfileProtocol {

    /**
     * These lateinit fields stay unassigned until first use; reading one before assignment throws
     * UninitializedPropertyAccessException, which is why every method checks isInitialized first.
     */
    private lateinit var cardService: CardService
    private lateinit var dictionaryService: DictionaryService
    private lateinit var wordService: WordService
    private lateinit var lessonService: LessonService
    private lateinit var profileService: ProfileService

    /**
     * Blocks until the server answers; after a successful create, the server's returned card
     * replaces or adds the local copy.
     */
    @Throws(IOException::class)
    override fun cardRequestCreate(language: String, requestCardModel: RequestCardModel) {
        if (!this::cardService.isInitialized) {
            cardService = RestClient.getInstance().retrofit.create(CardService::class.java)
        }
        // execute() throws IOException only for transport failures; a non-2xx response returns
        // normally and skips the Realm write below.
        val response = cardService.createTorriTra(language, requestCardModel).execute()
        if (response.isSuccessful) {
            // A successful response with no body writes nothing; term!! throws
            // NullPointerException if the returned card has no term. The key lowercases the term
            // with the device locale, so term "Haus" with language "de" gives "haus_de".
            response.body()?.let { cardModel ->
                Realm.getDefaultInstance().use { realm ->
                    cardModel.termAndLanguage = "${cardModel.term!!.lowercase(Locale.getDefault())}_$language"
                    // The copy runs as an asynchronous Realm transaction, so this method can
                    // return before the card is stored; copyToRealmOrUpdate overwrites any stored
                    // card with the same primary key.
                    realm.executeTransactionAsync {
                        it.copyToRealmOrUpdate(cardModel)
                    }
                }
            }
        }
    }


    /**
     * Same flow as cardRequestCreate, but it sends the card id with the request, so the stored
     * card is rebuilt from the server's updated copy.
     */
    @Throws(IOException::class)
    override fun cardRequestUpdate(language: String, id: Int, requestCardModel: RequestCardModel) {
        if (!this::cardService.isInitialized) {
            cardService = RestClient.getInstance().retrofit.create(CardService::class.java)
        }
        val response = cardService.updateTorriTra(language, id, requestCardModel).execute()
        if (response.isSuccessful) {
            response.body()?.let { cardModel ->
                Realm.getDefaultInstance().use { realm ->
                    cardModel.termAndLanguage = "${cardModel.term!!.lowercase(Locale.getDefault())}_$language"
                    realm.executeTransactionAsync {
                        it.copyToRealmOrUpdate(cardModel)
                    }
                }
            }
        }
    }

    /**
     * Wraps the single translation id in a request model; the response, including any error
     * status, is discarded.
     */
    @Throws(IOException::class)
    override fun dictionaryAdd(language: String, tId: Int) {
        if (!this::dictionaryService.isInitialized) {
            dictionaryService = RestClient.getInstance().retrofit.create(DictionaryService::class.java)
        }
        val model = RequestDictionariesAddModel()
        model.translationId = tId
        dictionaryService.addUserDictionaryForLanguage(
            language,
            model
        ).execute()
    }

    /**
     * Sends only the language and the dictionary id; the response is not inspected.
     */
    @Throws(IOException::class)
    override fun dictionaryDelete(language: String, id: Int) {
        if (!this::dictionaryService.isInitialized) {
            dictionaryService = RestClient.getInstance().retrofit.create(DictionaryService::class.java)
        }
        dictionaryService.deleteUserDictionaryForLanguage(
            language,
            id
        ).execute()
    }

    /**
     * Sends the whole id list as userDicts in the order given, so the caller's list order is what
     * the server receives.
     */
    @Throws(IOException::class)
    override fun dictionaryOrder(language: String, ids: ArrayList<Int>) {
        if (!this::dictionaryService.isInitialized) {
            dictionaryService = RestClient.getInstance().retrofit.create(DictionaryService::class.java)
        }
        val model = RequestDictionariesOrderModel()
        model.userDicts = ids
        dictionaryService.updateDictionariesOrder(
            language,
            model
        ).execute()
    }

    /**
     * Sends the caller's model unchanged to the endpoint that marks words known.
     */
    @Throws(IOException::class)
    override fun wordsUpdateToKnown(language: String, requestWordsMoveToKnownModel: RequestWordsMoveToKnownModel) {
        if (!this::wordService.isInitialized) {
            wordService = RestClient.getInstance().retrofit.create(WordService::class.java)
        }
        wordService.updateWordsKnown(language, requestWordsMoveToKnownModel).execute()
    }

    /**
     * Reuses the same request model type as wordsUpdateToKnown, but sends it to the ignore
     * endpoint.
     */
    @Throws(IOException::class)
    override fun wordsUpdateToIgnore(language: String, requestWordsMoveToKnownModel: RequestWordsMoveToKnownModel) {
        if (!this::wordService.isInitialized) {
            wordService = RestClient.getInstance().retrofit.create(WordService::class.java)
        }
        wordService.updateWordIgnored(language, requestWordsMoveToKnownModel).execute()
    }

    /**
     * The service takes the language first and the lesson id second, the reverse of this method's
     * parameter order.
     */
    @Throws(IOException::class)
    override fun lessonAddFavorite(lessonId: Int, language: String) {
        if (!this::lessonService.isInitialized) {
            lessonService = RestClient.getInstance().retrofit.create(LessonService::class.java)
        }
        lessonService.addFavorite(language, lessonId).execute()
    }

    @Throws(IOException::class)
    override fun lessonRemoveFavorite(lessonId: Int, language: String) {
        if (!this::lessonService.isInitialized) {
            lessonService = RestClient.getInstance().retrofit.create(LessonService::class.java)
        }
        lessonService.deleteFavorite(language, lessonId).execute()
    }

    /**
     * Sends the lesson ids as the playlist order, keeping the order of the list.
     */
    @Throws(IOException::class)
    override fun lessonOrderFavorites(
        lessonsIds: List<Int>,
        language: String
    ) {
        if (!this::lessonService.isInitialized) {
            lessonService = RestClient.getInstance().retrofit.create(LessonService::class.java)
        }
        // An empty list makes no request at all, so an empty ordering is never sent to the server.
        if (lessonsIds.isNotEmpty()) {
            val model = RequestPlaylistOrderModel()
            model.lessons = lessonsIds
            lessonService.setPlaylistOrder(language, model).execute()
        }
    }

    /**
     * isSave picks between the save and unsave endpoints; both send the same model with lesson
     * set, and neither takes a language.
     */
    @Throws(IOException::class)
    override fun lessonSaveRemove(lessonId: Int, lesson: Int, isSave: Boolean) {
        if (!this::lessonService.isInitialized) {
            lessonService = RestClient.getInstance().retrofit.create(LessonService::class.java)
        }
        val model = RequestLessonUpdateSaveModel()
        model.lesson = lesson
        if (isSave) {
            lessonService.lessonUpdateSave(lessonId, model).execute()
        } else {
            lessonService.lessonUpdateUnsave(lessonId, model).execute()
        }
    }

    /**
     * Sends only the language and the lesson id.
     */
    @Throws(IOException::class)
    override fun lessonGiveRose(lessonId: Int, language: String) {
        if (!this::lessonService.isInitialized) {
            lessonService = RestClient.getInstance().retrofit.create(LessonService::class.java)
        }
        lessonService.lessonGiveRose(language, lessonId).execute()
    }

    /**
     * Sends only the language and the lesson id; the response is not read.
     */
    @Throws(IOException::class)
    override fun lessonComplete(lessonId: Int, language: String) {
        if (!this::lessonService.isInitialized) {
            lessonService = RestClient.getInstance().retrofit.create(LessonService::class.java)
        }
        lessonService.lessonComplete(language, lessonId).execute()
    }

    /**
     * Sends the caller's stats model unchanged, after the language and the lesson id.
     */
    @Throws(IOException::class)
    override fun lessonUpdateStats(
        lessonId: Int,
        language: String,
        requestLessonUpdateStatsModel: RequestLessonUpdateStatsModel
    ) {
        if (!this::lessonService.isInitialized) {
            lessonService = RestClient.getInstance().retrofit.create(LessonService::class.java)
        }
        lessonService.lessonUpdateStats(
            language,
            lessonId,
            requestLessonUpdateStatsModel
        ).execute()
    }

    /**
     * Copies the word index and timestamp into a bookmark body; the timestamp string is passed
     * through without checks.
     */
    @Throws(IOException::class)
    override fun lessonBookmark(
        lessonId: Int,
        language: String,
        wordIndexInSentenceList: Int,
        timestamp: String
    ) {
        if (!this::lessonService.isInitialized) {
            lessonService = RestClient.getInstance().retrofit.create(LessonService::class.java)
        }
        val body = RequestBookmarkLessonModel()
        body.wordIndex = wordIndexInSentenceList
        body.timestamp = timestamp
        lessonService.bookmarkLesson(language, lessonId, body).execute()
    }

    /**
     * Unlike the other methods, this does not block: it reads the language from the stored user
     * and enqueues the request, so Retrofit delivers the result through the callback.
     */
    override fun lessonLoad(lessonId: Int, callback: Callback<LessonContentModel>) {
        Realm.getDefaultInstance().use { realm ->
            if (!this::lessonService.isInitialized) {
                lessonService = RestClient.getInstance().retrofit.create(LessonService::class.java)
            }
            // If no user is stored, no request is made and the callback is never called, so a
            // caller waiting on it gets no result.
            val user = RealmUtils.fetchUser(realm)
            if (user != null) {
                // user.language is read while the Realm is still open; enqueue returns at once, so
                // closing the Realm when use ends does not affect the request.
                lessonService.getLessonContent(user.language, lessonId).enqueue(callback)
            }
        }
    }

    override fun profileFollowSharer(userId: Int) {
    }

    /**
     * Sends the map of names to progress values as given; the response is discarded.
     */
    @Throws(IOException::class)
    override fun profileUpdateLanguageProgress(language: String, body: HashMap<String, Double>) {
        if (!this::profileService.isInitialized) {
            profileService = RestClient.getInstance().retrofit.create(ProfileService::class.java)
        }
        profileService.updateLanguageProgress(language, body).execute()
    }
}
