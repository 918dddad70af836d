package com.torritra.commons.network

import android.os.Looper
import com.birbit.android.jobqueue.Job
import com.torritra.TorriTraApplication
import com.torritra.backend.BackendStandIn
import com.torritra.commons.network.api.CardService
import com.torritra.commons.network.api.ProfileService
import com.torritra.commons.network.jobs.BookmarkLessonJob
import com.torritra.commons.network.jobs.CardCreateJob
import com.torritra.commons.network.jobs.CardUpdateHintsJob
import com.torritra.commons.network.jobs.CardUpdateNotesJob
import com.torritra.commons.network.jobs.CardUpdateStatusJob
import com.torritra.commons.network.jobs.CardUpdateTagsJob
import com.torritra.commons.network.jobs.DictionaryAddJob
import com.torritra.commons.network.jobs.DictionaryDeleteJob
import com.torritra.commons.network.jobs.DictionaryOrderJob
import com.torritra.commons.network.jobs.LessonAddFavoriteJob
import com.torritra.commons.network.jobs.LessonCompleteJob
import com.torritra.commons.network.jobs.LessonDeleteFavoriteJob
import com.torritra.commons.network.jobs.LessonGiveRoseJob
import com.torritra.commons.network.jobs.LessonPlaylistOrderJob
import com.torritra.commons.network.jobs.LessonSaveRemoveJob
import com.torritra.commons.network.jobs.LessonUpdateStatsJob
import com.torritra.commons.network.jobs.WordUpdateIgnoreStatusJob
import com.torritra.commons.network.jobs.WordUpdateKnownStatusJob
import com.torritra.commons.persistent.DataRepositoryManager
import com.torritra.commons.persistent.model.CardModel
import com.torritra.commons.persistent.model.HintModel
import com.torritra.commons.persistent.model.WordModel
import com.torritra.commons.network.helpers.BooleanRealmConverter
import com.torritra.commons.persistent.model.realm.RealmBoolean
import com.torritra.commons.persistent.model.realm.RealmString
import com.torritra.commons.persistent.repositories.base.RepositoryResult
import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback
import com.torritra.util.GlobalSettings
import com.torritra.util.RealmUtils
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import io.realm.Realm
import io.realm.RealmList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.IOException

/** The app's network layer against the back-end stand-in, signed in as a seeded user. */
@RunWith(RobolectricTestRunner::class)
class BackEndTest {
    private val server = BackendStandIn.also { it.reset() }
    private val profiles = RestClient.getInstance().retrofit.create(ProfileService::class.java)
    /**
     * Stays 0 until signIn stores the profile's id.
     */
    private var userId = 0

    @Before
    fun signIn() {
        GlobalSettings.storeSignIn(profiles.login("reader", "secret123").execute().body()!!)
        val profile = profiles.userProfile.execute().body()!!
        userId = profile.id
        GlobalSettings.setUserId(profile.id)
        Realm.getDefaultInstance().use { realm -> realm.executeTransaction { it.copyToRealmOrUpdate(profile) } }
    }

    /**
     * Returns this user's first card with exactly this term, read inside server.read, or null if
     * there is none.
     */
    private fun serverCard(term: String) = server.read { s -> s.cards.values.firstOrNull { it.userId == userId && it.term == term } }

    @Test
    fun cardMadeInTheAppReachesTheServerAndIsReadBack() {
        var created = false
        // The callback only flags success, and idle() runs it on the main looper before the check.
        DataRepositoryManager.getInstance().cardCreate(0, "Sol", HintModel().apply { text = "sun"; locale = "en" },
            RepositoryResultCallback<RepositoryResult> { created = true })
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(created)
        // addJobInBackground runs the job off the test thread, which is why the loop below polls
        // for up to 20 seconds.
        TorriTraApplication.instance.jobManager.addJobInBackground(CardCreateJob("sol"))
        val deadline = System.currentTimeMillis() + 20_000
        // The server's state is read between its requests: wait for the request to finish whole.
        while (serverCard("sol")?.hints.isNullOrEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(100)
        // If the deadline passes without hints, serverCard returns null and `!!` fails the test.
        assertEquals(listOf("sun"), serverCard("sol")!!.hints.map { it.text })

        // Reads the card back through the app's own service: page 1 of up to 200 cards for "es",
        // with every filter null. `single` throws if "sol" is missing or appears twice.
        val cards = RestClient.getInstance().retrofit.create(CardService::class.java)
            .getCardsForLanguage("es", 1, 200, null, null, null, null, null, null, null, null).execute().body()!!
        val card = cards.results!!.single { it.term == "sol" }
        assertEquals("sun", card.hints!!.single().text)
    }

    @Test
    fun eachJobChangesTheServerAsItShould() {
        val language = server.state.userLanguage(userId, "es")
        val lessonId = server.state.lessons.values.first { it.collection.language == "es" }.id
        // Calling onRun directly skips the queue and its retries, so any exception fails the test
        // at once.
        fun run(job: Job) = job.onRun()

        run(LessonAddFavoriteJob(lessonId, "es"))
        assertTrue(lessonId in language.playlist)
        // The playlist must take exactly the order that was sent, including the second lesson id,
        // 1002.
        run(LessonPlaylistOrderJob(listOf(lessonId, 1002), "es"))
        assertEquals(listOf(lessonId, 1002), language.playlist.toList())
        run(LessonDeleteFavoriteJob(lessonId, "es"))
        assertFalse(lessonId in language.playlist)
        run(LessonGiveRoseJob(lessonId, "es"))
        assertTrue(userId in server.state.lessons[lessonId]!!.rosesBy)
        run(LessonCompleteJob(lessonId, "es"))
        assertTrue(userId in server.state.lessons[lessonId]!!.completedBy)
        // Listened 2 times and read 1 time, as the job's arguments give them.
        run(LessonUpdateStatsJob(lessonId, "es", 2, 1, false))
        assertEquals(2, server.state.lessonUse(userId, lessonId).listenTimes)
        assertEquals(1, server.state.lessonUse(userId, lessonId).readTimes)
        // Only the bookmark index, 4, is checked; the "12.5" argument is sent but not asserted.
        run(BookmarkLessonJob(lessonId, "es", 4, "12.5"))
        assertEquals(4, server.state.lessonUse(userId, lessonId).bookmarkIndex)
        run(LessonSaveRemoveJob(lessonId, lessonId, true))
        assertTrue(server.state.lessonUse(userId, lessonId).saved)

        // The user's dictionaries start as [1, 2], and adding 3 appends it.
        run(DictionaryAddJob(3, "es"))
        assertEquals(listOf(1, 2, 3), language.dictionaries.toList())
        run(DictionaryOrderJob(arrayListOf(3, 1, 2), "es"))
        assertEquals(listOf(3, 1, 2), language.dictionaries.toList())
        run(DictionaryDeleteJob(1, "es"))
        assertEquals(listOf(3, 2), language.dictionaries.toList())

        // Card jobs send what the local store holds for the card (and store the server's answer).
        val cardId = server.state.cards.values.first { it.userId == userId && it.term == "café" }.id
        // Rewrites the local card with the same fields before each job, under the server card's
        // id. That way each job starts from the same data, even though the job before it stored
        // the server's answer.
        fun runOnLocalCard(job: (String) -> Job) {
            Realm.getDefaultInstance().use { realm ->
                realm.executeTransaction {
                    it.copyToRealmOrUpdate(CardModel().apply {
                        termAndLanguage = "café_es"; term = "café"; id = cardId; status = 2; notes = "a drink"
                        hints = RealmList(HintModel().apply { text = "coffee shop"; locale = "en"; term = "café" })
                        tags = RealmList(RealmString("drinks"))
                    })
                }
            }
            run(job("café"))
        }
        runOnLocalCard { CardUpdateStatusJob(it, cardId) }
        assertEquals(2, serverCard("café")!!.status)
        runOnLocalCard { CardUpdateNotesJob(it) }
        assertEquals("a drink", serverCard("café")!!.notes)
        runOnLocalCard { CardUpdateHintsJob(it) }
        assertEquals(listOf("coffee shop"), serverCard("café")!!.hints.map { it.text })
        runOnLocalCard { CardUpdateTagsJob(it) }
        assertEquals(listOf("drinks"), serverCard("café")!!.tags)

        // Word jobs send the ids of the words the store holds with that status.
        val solId = server.state.wordId("es", "sol").toString()
        val lunaId = server.state.wordId("es", "luna").toString()
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction {
                it.copyToRealmOrUpdate(WordModel().apply { termAndLanguage = "sol_es"; id = solId; text = "sol"; status = WordModel.STATUS_WORD_KNOWN })
                it.copyToRealmOrUpdate(WordModel().apply { termAndLanguage = "luna_es"; id = lunaId; text = "luna"; status = WordModel.STATUS_WORD_IGNORED })
            }
        }
        run(WordUpdateKnownStatusJob(lessonId, listOf(solId)))
        assertEquals("known", language.words["sol"])
        run(WordUpdateIgnoreStatusJob(lessonId, listOf(lunaId)))
        assertEquals("ignored", language.words["luna"])
    }

    @Test
    fun loginIsRefusedOnAWrongPasswordAndRequestsWithoutATokenAreRefused() {
        // A wrong password must give an unsuccessful response, not an exception.
        val refused = profiles.login("reader", "wrong").execute()
        assertFalse(refused.isSuccessful)
        // An empty SignInModel holds no token, so the next request must get 401.
        GlobalSettings.storeSignIn(com.torritra.commons.persistent.model.SignInModel())
        assertEquals(401, profiles.userProfile.execute().code())
    }

    @Test
    fun aFailingCallIsRetriedWithBackoff() {
        val job = LessonGiveRoseJob(1001, "es")
        server.stop()
        try {
            job.onRun()
            fail("the call should fail with the server down")
        } catch (e: IOException) {
            // The job queue asks the job itself (a protected member) how to retry.
            val retry = Job::class.java.getDeclaredMethod("shouldReRunOnThrowable", Throwable::class.java, Int::class.java, Int::class.java)
                .apply { isAccessible = true }.invoke(job, e, 3, 20) as com.birbit.android.jobqueue.RetryConstraint
            assertTrue(retry.shouldRetry())
            assertEquals(4000L, retry.newDelayInMs)
        } finally {
            BackendStandIn.startFor(TorriTraApplication.instance)
        }
    }

    /**
     * A minimal Gson target in which `name` comes after the boolean list in the JSON.
     */
    class Flags { var flags: RealmList<RealmBoolean>? = null; var name: String? = null }

    @Test
    fun aNullBooleanListReadsEmptyAndTheFieldsAfterItStillRead() {
        // The anonymous TypeToken captures the generic RealmList<RealmBoolean> type, so the
        // converter is used for that field only.
        val gson = GsonBuilder().registerTypeAdapter(object : TypeToken<RealmList<RealmBoolean>>() {}.type, BooleanRealmConverter()).create()
        val flags = gson.fromJson("""{"flags": null, "name": "x"}""", Flags::class.java)
        // A null list must read as an empty list. `name` still reading "x" shows the reader stayed
        // in step after the null.
        assertEquals(0, flags.flags!!.size)
        assertEquals("x", flags.name)
    }
}
