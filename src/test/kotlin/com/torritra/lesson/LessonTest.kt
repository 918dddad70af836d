/*
 * Drives LessonActivity on seeded lessons with "reader" signed in. Each test checks that a reader
 * action shows on the page, in BackendStandIn, and in the local Realm copy. open builds the reader
 * with course and source extras and waits for the first page's text. tap finds a word's
 * ClickableSpan on that page and clicks it, and colours maps each word to its YellowBlueSpan
 * colour, so a word's status can be read off the page. Every activity a test opens is recorded in
 * opened and finished afterwards, and offline is switched back off.
 */
package com.torritra.lesson

import android.content.Intent
import android.os.Looper
import android.text.Selection
import android.text.Spannable
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.reader.lesson.content.spans.PhraseSpan
import app.reader.lesson.content.spans.YellowBlueSpan
import com.torritra.R
import com.torritra.Screens
import com.torritra.backend.BackendStandIn
import com.torritra.commons.network.RestClient
import com.torritra.commons.network.api.ProfileService
import com.torritra.home.ui.CourseActivity
import com.torritra.lesson.ui.LessonActivity
import com.torritra.lesson.ui.fragments.LessonPageFragment
import com.torritra.util.GlobalSettings
import com.torritra.util.RealmUtils
import com.torritra.walks.LessonWalk
import io.realm.Realm
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The lesson reader on the seeded lesson "En el café" (1001), against the back-end stand-in. */
@RunWith(RobolectricTestRunner::class)
class LessonTest {
    /**
     * ProfileService client, used only by the sign-in set-up.
     */
    private val profiles = RestClient.getInstance().retrofit.create(ProfileService::class.java)
    /**
     * A getter, so the account is fetched again from the back end on each access.
     */
    private val me get() = BackendStandIn.read { it.account("reader")!! }

    @Before
    fun signIn() {
        // The reset runs before the login, so each test starts from the seeded cards, statuses and
        // lessons.
        BackendStandIn.reset()
        GlobalSettings.storeSignIn(profiles.login("reader", "secret123").execute().body()!!)
        val profile = profiles.userProfile.execute().body()!!
        GlobalSettings.setUserId(profile.id)
        // Stores the profile locally so the reader finds a signed-in user in Realm.
        Realm.getDefaultInstance().use { realm -> realm.executeTransaction { it.copyToRealmOrUpdate(profile) } }
    }

    /**
     * Filled by open and by the tests that build activities themselves. It is emptied only by
     * finishing its activities in the after-method.
     */
    private val opened = mutableListOf<android.app.Activity>()

    /** Activities of a test are finished after it, so that they no longer answer the lesson's events. */
    @After
    fun online() {
        BackendStandIn.offline = false
        opened.forEach { it.finish() }
    }

    private fun open(lessonId: Int = 1001): LessonActivity {
        val intent = Intent().setClassName("com.torritra", LessonActivity::class.java.name)
            .putExtra("lessonId", lessonId).putExtra("courseId", 101).putExtra("courseTitle", "Primeros pasos").putExtra("sourceId", "Library")
        val lesson = Robolectric.buildActivity(LessonActivity::class.java, intent).setup().get()
        opened += lesson
        // Returns only once the first page has text, so callers can read its spans at once.
        Screens.settleUntil { LessonWalk.pageText(lesson)?.text?.isNotEmpty() == true }
        return lesson
    }

    /** Word (lowercased) -> background colour of the word on the page on screen. */
    private fun colours(lesson: LessonActivity): Map<String, Int> {
        // The page text must be Spanned to read its spans. The cast fails otherwise.
        val text = LessonWalk.pageText(lesson)!!.text as Spanned
        // Keys are the span token's text in lower case. Words without a YellowBlueSpan are absent,
        // so a missing key means no background. If two spans share a word, associate keeps the
        // last one.
        return text.getSpans(0, text.length, YellowBlueSpan::class.java).associate { it.helper.token!!.text!!.lowercase() to it.helper.color }
    }

    private fun tap(lesson: LessonActivity, word: String) {
        val view = LessonWalk.pageText(lesson)!!
        val text = view.text as Spanned
        // Takes the first ClickableSpan whose covered text, lowercased, equals word, so word must
        // be passed in lower case. first throws NoSuchElementException if no span matches.
        text.getSpans(0, text.length, ClickableSpan::class.java)
            .first { text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)).toString().lowercase() == word }.onClick(view)
        // Runs the main-thread work the click queued, so the word's dialog is showing when tap
        // returns.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun click(lesson: LessonActivity, id: Int) {
        lesson.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Opens the default Realm, passes it along with the user's current language from
     * fetchLanguage, and closes it after read returns.
     */
    private fun <T> local(read: (Realm, String) -> T): T = Realm.getDefaultInstance().use { read(it, RealmUtils.fetchLanguage(it)) }

    @Test
    fun aLessonOpenedFromItsCourseShowsItsFirstPageWithWordsColouredByTheUsersStatuses() {
        val course = Robolectric.buildActivity(CourseActivity::class.java,
            Intent().putExtra("key_collection_pk", 101)).setup().get()
        // Waits for at least one row. The elvis gives 0 while the adapter is still null.
        Screens.settleUntil { course.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.lessons_view).adapter?.itemCount ?: 0 > 0 }
        Screens.tapItem(course, R.id.lessons_view, 0)
        // The course starts the reader for a result with request code 111.
        assertEquals(111, shadowOf(course).peekNextStartedActivityForResult().requestCode)
        val lesson = Screens.follow(course) as LessonActivity
        // Both activities are recorded so the after-method finishes them.
        opened += listOf(course, lesson)
        Screens.settleUntil { LessonWalk.pageText(lesson)?.text?.isNotEmpty() == true }

        assertTrue(LessonWalk.pageText(lesson)!!.text.toString().contains("Hola, me llamo Ana."))
        assertEquals("En el café", lesson.findViewById<TextView>(R.id.tv_lesson_title).text.toString())
        val colours = colours(lesson)
        local { realm, lang ->
            assertEquals(RealmUtils.fetchCard(realm, "café", lang)!!.getCardStatusColor(lesson), colours["café"])
            assertEquals(RealmUtils.fetchWord(realm, "llamo", lang)!!.getStatusColor(lesson), colours["llamo"])
        }
        // A known word has no YellowBlueSpan, so its key is missing.
        assertNull("known words have no background", colours["hola"])
        assertTrue(colours["café"] != colours["llamo"])
    }

    @Test
    fun aBlueWordBecomesACardWithItsHintStoredSyncedAndRecoloured() {
        val lesson = open()
        tap(lesson, "llamo")
        // Tapping a word shows it as the dialog's term.
        assertEquals("llamo", lesson.findViewById<TextView>(R.id.term).text.toString())
        // Tapping the hint row takes the offered hint. The server must then store it as the card's
        // only hint, "call".
        click(lesson, R.id.hint_layout)
        Screens.settleUntil { BackendStandIn.read { it.card(me.id, "es", "llamo") } != null }

        assertEquals(listOf("call"), BackendStandIn.read { it.card(me.id, "es", "llamo")!!.hints.map { h -> h.text } })
        local { realm, lang -> assertEquals("call", RealmUtils.fetchCard(realm, "llamo", lang)!!.hints!!.first()!!.text) }
        // An empty back stack means the word's dialog has closed.
        assertEquals(0, lesson.supportFragmentManager.backStackEntryCount)
        val card = local { realm, lang -> RealmUtils.fetchCard(realm, "llamo", lang)!!.getCardStatusColor(lesson) }
        // Once the card exists, the page recolours llamo with the card's status colour.
        assertEquals(card, colours(lesson)["llamo"])
    }

    @Test
    fun aWordSelectedWithTheSpaceAfterItIsThatWordAndAWordWithATypographicApostropheIsAWordToo() {
        val lesson = open()
        val view = LessonWalk.pageText(lesson)!!
        val start = view.text.indexOf("llamo")
        view.requestFocus()
        // The selection covers "llamo " including its trailing space, six characters. For example,
        // a start of 20 selects 20 to 26, and the term must still be "llamo".
        Selection.setSelection(view.text as Spannable, start, start + "llamo ".length)
        // Starts the custom action mode so that its add item can be invoked directly.
        val mode = view.startActionMode(view.customSelectionActionModeCallback)!!
        view.customSelectionActionModeCallback.onActionItemClicked(mode, mode.menu.findItem(R.id.action_add_torritra))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("llamo", lesson.findViewById<TextView>(R.id.term).text.toString())

        // Switches the local user's language to French before the French lesson 2001 is opened.
        Realm.getDefaultInstance().use { realm -> realm.executeTransaction { RealmUtils.fetchUser(it)!!.language = "fr" } }
        val french = open(2001)
        // The word contains a typographic apostrophe, and the dialog must show the whole token.
        tap(french, "aujourd’hui")
        assertEquals("aujourd’hui", french.findViewById<TextView>(R.id.term).text.toString().lowercase())
    }

    @Test
    fun selectedWordsBecomeAPhraseCardWithATypedHintAndThePageMarksThePhrase() {
        val lesson = open()
        // The page fragment whose "page" argument is 0, which is the first page.
        val page = lesson.supportFragmentManager.fragments.filterIsInstance<LessonPageFragment>().first { it.arguments?.getInt("page") == 0 }
        // Calls the page's createdPhrase directly instead of making a text selection.
        page.createdPhrase("me llamo", 0)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("me llamo", lesson.findViewById<TextView>(R.id.term).text.toString())
        val field = lesson.findViewById<EditText>(R.id.et_new_hint)
        field.setText("my name is")
        // IME_ACTION_DONE submits the typed hint, which must become the phrase card's only hint.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE)
        Screens.settleUntil { BackendStandIn.read { it.card(me.id, "es", "me llamo") } != null }
        assertEquals(listOf("my name is"), BackendStandIn.read { it.card(me.id, "es", "me llamo")!!.hints.map { h -> h.text } })
        // The phrases container becomes visible once the page marks the phrase, and it must hold
        // exactly one PhraseSpan.
        Screens.settleUntil { page.requireView().findViewById<View>(R.id.phrases_container).visibility == View.VISIBLE }
        val phrases = page.requireView().findViewById<TextView>(R.id.phrases_container).text as Spanned
        assertEquals(1, phrases.getSpans(0, phrases.length, PhraseSpan::class.java).size)
    }

    @Test
    fun markingAWordKnownOrIgnoredFromTheFullDialogReachesTheServer() {
        val lesson = open()
        // Each triple gives a word, the full dialog's button for it, and the status the server
        // must record.
        for ((word, button, status) in listOf(Triple("vivo", R.id.known_word, "known"), Triple("gato", R.id.ignore_word, "ignored"))) {
            tap(lesson, word)
            // view_expand opens the full dialog for the tapped word.
            click(lesson, R.id.view_expand)
            assertEquals(word, lesson.findViewById<TextView>(R.id.term).text.toString().lowercase())
            click(lesson, button)
            Screens.settleUntil { BackendStandIn.read { it.wordStatus(me.id, "es", word) } == status }
            assertEquals(status, BackendStandIn.read { it.wordStatus(me.id, "es", word) })
            // With its new status the word loses its background on the page.
            assertNull("$word has no background now", colours(lesson)[word])
            assertNull("no card is made on leaving", BackendStandIn.read { it.card(me.id, "es", word) })
        }
    }

    @Test
    fun aYellowWordsStatusChangesFromTheFullDialog() {
        val lesson = open()
        tap(lesson, "café")
        click(lesson, R.id.view_expand)
        // The third progress step in the yellow layout sets the card's status to 2, which is
        // checked on the server and locally.
        lesson.findViewById<View>(R.id.yellow_layout).findViewById<View>(R.id.progress_third).performClick()
        Screens.settleUntil { BackendStandIn.read { it.card(me.id, "es", "café")!!.status } == 2 }
        assertEquals(2, BackendStandIn.read { it.card(me.id, "es", "café")!!.status })
        local { realm, lang -> assertEquals(2, RealmUtils.fetchCard(realm, "café", lang)!!.status) }
        // The chosen step shows as activated.
        assertTrue(lesson.findViewById<View>(R.id.yellow_layout).findViewById<View>(R.id.progress_third).isActivated)
    }

    @Test
    fun inSentenceModeASentenceIsTranslatedAndAFreeUserAtTheLimitIsOfferedTheUpgrade() {
        val lesson = open()
        click(lesson, R.id.iv_sentence_mode)
        Screens.settleUntil { sentenceView(lesson) != null }
        val translate = sentenceView(lesson)!!
        translate.performClick()
        // The attribution text appears once the translation has arrived.
        Screens.settleUntil { translate.text.contains("Translated by Google") }
        assertTrue(translate.text.toString(), translate.text.contains("Hello, my name is Ana."))

        // Sets allTimeCardsCreated equal to vocabularySize for the local user, so the next reader
        // sees the user at the limit named in the test.
        Realm.getDefaultInstance().use { realm -> realm.executeTransaction { val u = RealmUtils.fetchUser(it)!!; u.allTimeCardsCreated = u.vocabularySize } }
        // A fresh reader is opened after the change.
        val limited = open()
        click(limited, R.id.iv_sentence_mode)
        Screens.settleUntil { sentenceView(limited) != null }
        // Instead of a translation, the sentence view now offers the upgrade.
        assertTrue(sentenceView(limited)!!.text.startsWith("Upgrade to Premium"))
    }

    private fun sentenceView(lesson: LessonActivity): TextView? {
        val pager = lesson.findViewById<ViewPager>(R.id.view_pager)
        // Picks the fragment whose "page" argument equals the pager's current item and which has a
        // view. It returns null while there is no such fragment or while the translation view is
        // hidden.
        return lesson.supportFragmentManager.fragments.firstOrNull { it.arguments?.getInt("page") == pager.currentItem && it.view != null }
            ?.requireView()?.findViewById<TextView>(R.id.tv_translate_sentence)?.takeIf { it.visibility == View.VISIBLE }
    }

    @Test
    fun swipingPastTheLastPageCompletesTheLessonOnTheServer() {
        val lesson = open()
        val pager = lesson.findViewById<ViewPager>(R.id.view_pager)
        // Moves to the last index, count - 1. For example, with 3 pages the current item becomes
        // 2.
        pager.currentItem = pager.adapter!!.count - 1
        // Waits until the reader's id is in lesson 1001's completedBy.
        Screens.settleUntil { BackendStandIn.read { me.id in it.lessons[1001]!!.completedBy } }
        assertTrue(BackendStandIn.read { me.id in it.lessons[1001]!!.completedBy })
        assertTrue(lesson.isLessonCompleted())
    }

    @Test
    fun withTheServerUnreachableTheStoredLessonIsShownAndAnUnknownOneIsNot() {
        // Opening 1001 once while online stores it locally, and the reader is then closed.
        open().finish()
        BackendStandIn.offline = true
        // Offline, lesson 1001 is still shown from the stored copy.
        assertTrue(LessonWalk.pageText(open())!!.text.contains("Hola"))
        // Lesson 1002 was not opened in this test before going offline.
        val missing = Robolectric.buildActivity(LessonActivity::class.java, Intent().putExtra("lessonId", 1002)).setup().get()
        opened += missing
        Screens.settle(1500)
        // No page text is shown for the lesson that could not be loaded.
        assertNull(LessonWalk.pageText(missing))
        // A lesson that never loaded is not counted as completed.
        assertFalse(missing.isLessonCompleted())
    }
}
