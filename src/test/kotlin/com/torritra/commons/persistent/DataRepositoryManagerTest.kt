/*
 * Tests DataRepositoryManager's card, word, favourite and stats operations on the Realm store.
 * @Before stores user id 7, a profile for "es", a lesson parsed from LESSON_JSON with the app's
 * Gson, and a home-list entry for that lesson. Each repository call reports through a callback,
 * and Outcome records what it reported. idle() runs the main looper so the callback has fired
 * before the assertions. LESSON_JSON holds two sentences, three words keyed by id and one card,
 * for "casa".
 */
package com.torritra.commons.persistent

import android.os.Looper
import com.torritra.commons.network.RestClient
import com.torritra.commons.persistent.model.CardModel
import com.torritra.commons.persistent.model.HintModel
import com.torritra.commons.persistent.model.HomeLessonModel
import com.torritra.commons.persistent.model.LessonContentModel
import com.torritra.commons.persistent.model.LessonStatsList
import com.torritra.commons.persistent.model.PlaylistLessonListModel
import com.torritra.commons.persistent.model.ProfileModel
import com.torritra.commons.persistent.model.WordModel
import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback
import com.torritra.util.GlobalSettings
import com.torritra.util.RealmUtils
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The data layer on the store as the app configures it, through DataRepositoryManager. */
@RunWith(RobolectricTestRunner::class)
class DataRepositoryManagerTest {
    private val repository = DataRepositoryManager.getInstance()

    /** Records what a repository call reported. */
    private class Outcome<T> : RepositoryResultCallback<T> {
        var result: T? = null
        var succeeded = false
        var failed = false
        override fun onSuccess(result: T) { this.result = result; succeeded = true }
        override fun onError() { failed = true }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Before
    fun storeUserAndLesson() {
        // The same id as the stored profile's.
        GlobalSettings.setUserId(7)
        val lesson = RestClient.getInstance().gson.fromJson(LESSON_JSON, LessonContentModel::class.java)
        // Gives each word its termAndLanguage, for example "hola_es", which the JSON words lack,
        // before the lesson is stored.
        lesson.words!!.wordsList!!.forEach { it.termAndLanguage = "${it.text}_es" }
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction {
                it.copyToRealmOrUpdate(ProfileModel().apply { id = 7; language = "es"; vocabularySize = 100 })
                it.copyToRealmOrUpdate(lesson)
                // A home-list entry for lesson 1; the favourite test checks that removal clears
                // its flag.
                it.copyToRealmOrUpdate(HomeLessonModel().apply { contentId = 1; title = "Saludos" })
            }
        }
    }

    @Test
    fun cardWithHintIsCreatedForALessonWordThenItsStatusChanges() {
        val created = Outcome<com.torritra.commons.persistent.repositories.base.RepositoryResult>()
        // The card is made for lesson 1 with the term "Hola", and is later found under "hola".
        repository.cardCreate(1, "Hola", HintModel().apply { text = "hello"; locale = "en" }, created)
        idle()
        assertTrue(created.succeeded)
        Realm.getDefaultInstance().use { realm ->
            val card = RealmUtils.fetchCard(realm, "hola", "es")!!
            assertEquals("hello", card.hints!!.single().text)
            // The card takes as its fragment the sentence that holds the word.
            assertEquals("Hola mundo.", card.fragment)
            assertEquals(WordModel.STATUS_WORD_CARD, RealmUtils.fetchWord(realm, "hola", "es")!!.status)
            // The lesson already had "casa" from the JSON; "hola" now follows it.
            assertEquals(listOf("casa", "hola"), RealmUtils.fetchLesson(realm, 1)!!.cards!!.getTerms())
            assertEquals(1, RealmUtils.fetchUser(realm)!!.allTimeCardsCreated)
        }

        val updated = Outcome<com.torritra.commons.persistent.repositories.beans.CardUpdateStatusResult>()
        // "HOLA" still finds the card; the status moves from 0 to 2, and the result reports both
        // values.
        repository.cardUpdateStatus("HOLA", 2, updated)
        idle()
        assertEquals(0, updated.result!!.previousStatus)
        assertEquals(2, updated.result!!.status)
        Realm.getDefaultInstance().use { assertEquals(2, RealmUtils.fetchCard(it, "hola", "es")!!.status) }

        // Status -1 deletes the card.
        repository.cardUpdateStatus("hola", -1, Outcome())
        idle()
        Realm.getDefaultInstance().use { assertNull(RealmUtils.fetchCard(it, "hola", "es")) }
    }

    @Test
    fun aCardThatIsNotThereReachesOnError() {
        val outcome = Outcome<com.torritra.commons.persistent.repositories.beans.CardUpdateStatusResult>()
        // No card exists for "nada", so only onError fires and `succeeded` stays false.
        repository.cardUpdateStatus("nada", 1, outcome)
        idle()
        assertTrue(outcome.failed)
        assertFalse(outcome.succeeded)
    }

    @Test
    fun wordStatusIsStoredAndTheNextUpdateSeesItKnown() {
        val first = Outcome<com.torritra.commons.persistent.repositories.beans.WordUpdateStatusResult>()
        // A word stored as "new" reports 0 as its previous status, and is then stored as known.
        repository.wordUpdateStatus("Mundo", "known", first)
        idle()
        assertEquals(0, first.result!!.previousStatus)
        Realm.getDefaultInstance().use { assertTrue(RealmUtils.fetchWord(it, "mundo", "es")!!.isKnown) }

        val second = Outcome<com.torritra.commons.persistent.repositories.beans.WordUpdateStatusResult>()
        repository.wordUpdateStatus("mundo", "ignored", second)
        idle()
        // The second call finds the known status stored by the first, reported as 5.
        assertEquals(5, second.result!!.previousStatus)
        Realm.getDefaultInstance().use { assertTrue(RealmUtils.fetchWord(it, "mundo", "es")!!.isIgnored) }
    }

    @Test
    fun favoriteIsAddedAndRemovedAndStatsAreRecorded() {
        // Adding a favourite sets the lesson's flag and puts lesson 1 in the playlist for "es".
        repository.lessonAddFavorite(1, Outcome())
        idle()
        Realm.getDefaultInstance().use { realm ->
            assertTrue(RealmUtils.fetchLesson(realm, 1)!!.isFavorite)
            val playlist = realm.where(PlaylistLessonListModel::class.java).equalTo("language", "es").findFirst()!!
            assertEquals(listOf(1), playlist.results!!.map { it.contentId })
        }
        // Removing clears the lesson's flag and the home-list entry's flag, and empties the
        // playlist.
        repository.lessonRemoveFavorite(1, Outcome())
        idle()
        Realm.getDefaultInstance().use { realm ->
            assertFalse(RealmUtils.fetchLesson(realm, 1)!!.isFavorite)
            assertFalse(realm.where(HomeLessonModel::class.java).equalTo(HomeLessonModel.KEY, 1).findFirst()!!.isFavorite)
            assertTrue(realm.where(PlaylistLessonListModel::class.java).findFirst()!!.results!!.isEmpty())
        }

        // 120 is stored as words read, and the third argument, 150, is stored as 2 minutes spent.
        repository.lessonUpdateStats(1, 120, 150, Outcome())
        idle()
        Realm.getDefaultInstance().use { realm ->
            val stats = realm.where(LessonStatsList::class.java).equalTo(LessonStatsList.KEY, 1).findFirst()!!.stats!!.single()
            assertEquals(120.0, stats.wordsRead, 0.0)
            assertEquals(2, stats.minutesSpent)
        }
    }

    @Test
    fun lessonJsonIsParsedIntoParagraphsTokensWordsAndCards() {
        // Parsing alone, with nothing stored, checks how the JSON maps onto the model.
        val lesson = RestClient.getInstance().gson.fromJson(LESSON_JSON, LessonContentModel::class.java)
        // The single paragraph holds both sentences; the first is "Hola mundo.".
        val sentence = lesson.paragraphs!!.single().sentences!!.first()
        assertEquals("Hola mundo.", sentence.text)
        assertEquals(listOf("Hola", "mundo"), sentence.tokens!!.map { it.text })
        assertEquals(11, sentence.tokens!![0].wordId)
        val words = lesson.words!!.wordsList!!
        // The words map keyed by id becomes a list, each word taking its key as its id.
        assertEquals(listOf("11", "12", "13"), words.map { it.id })
        assertEquals(listOf("hola", "mundo", "casa"), words.map { it.text })
        assertTrue(words[0].isNew)
        // The cards map keyed by term becomes cardsList, holding the one card.
        val card: CardModel = lesson.cards!!.cardsList!!.single()
        assertEquals("casa", card.term)
        assertEquals("house", card.hints!!.single().text)
        // Tags are only checked to be present.
        assertNotNull(lesson.tags)
    }

    companion object {
        /**
         * tokenizedText is a list of paragraphs, each a list of sentences. "casa" has status
         * "card" and a matching entry under "cards".
         */
        const val LESSON_JSON = """{
          "contentId": 1, "title": "Saludos", "tags": ["greetings"],
          "tokenizedText": [[
            {"index": 0, "text": "Hola mundo.", "tokens": [
              {"text": "Hola", "wordId": 11, "index": 0, "indexInSentence": 1},
              {"text": "mundo", "wordId": 12, "index": 1, "indexInSentence": 2}]},
            {"index": 1, "text": "Mi casa.", "tokens": [
              {"text": "casa", "wordId": 13, "index": 3, "indexInSentence": 2}]}
          ]],
          "words": {
            "11": {"text": "hola", "status": "new"},
            "12": {"text": "mundo", "status": "new"},
            "13": {"text": "casa", "status": "card"}
          },
          "cards": {"casa": {"pk": 5, "term": "casa", "status": 1, "termAndLanguage": "casa_es",
            "hints": [{"text": "house", "locale": "en", "term": "casa"}]}}
        }"""
    }
}
