/*
 * Drives review sessions in the lesson reader under Robolectric, with a sign-in before each test.
 * Each test may first write preferences that pick the activity kinds and the session size, then
 * opens LessonActivity for a lesson id. Review UI is driven through the ReviewWalk helpers. What
 * the UI shows is checked against card statuses read from BackendStandIn and card importance read
 * from Realm. Every opened activity controller is kept in `opened` and torn down after its test.
 * `lessonSession` and `answerAll` run a whole-lesson review by hosting its fragment directly,
 * since the reader does not start one.
 */
package com.torritra.review

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import com.torritra.R
import com.torritra.Screens
import com.torritra.TorriTraApplication
import com.torritra.backend.BackendStandIn
import com.torritra.commons.controllers.ActivitiesController
import com.torritra.commons.persistent.model.CardModel
import com.torritra.commons.persistent.model.HintModel
import com.torritra.commons.persistent.model.VocabularyCardsModel
import com.torritra.commons.ui.fragments.review.ActivitiesControllerFragment
import com.torritra.commons.ui.fragments.review.DictationActivityFragment
import com.torritra.commons.ui.fragments.review.FlashcardActivityFragment
import com.torritra.commons.ui.fragments.review.ResultActivityFragment
import com.torritra.commons.ui.fragments.review.SessionCompleteFragment
import com.torritra.commons.ui.views.CoinsEarnedView
import com.torritra.lesson.ui.LessonActivity
import com.torritra.util.GlobalSettings
import com.torritra.util.RealmUtils
import com.torritra.walks.LessonWalk
import com.torritra.walks.ReviewWalk
import com.torritra.walks.ReviewWalk.answer
import com.torritra.walks.ReviewWalk.click
import com.torritra.walks.ReviewWalk.next
import com.torritra.walks.ReviewWalk.review
import com.torritra.walks.ReviewWalk.shown
import com.torritra.walks.ReviewWalk.termOf
import com.torritra.walks.ReviewWalk.turnPage
import io.realm.Realm
import io.realm.RealmList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import org.robolectric.android.controller.ActivityController

/** Review sessions in the reader over the seeded cards of "En el café" (1001), against the back-end stand-in. */
@RunWith(RobolectricTestRunner::class)
class ReviewTest {
    /**
     * A getter, so each use re-reads the account from BackendStandIn; `!!` fails the test if the
     * seeded "reader" account is absent.
     */
    private val me get() = BackendStandIn.read { it.account("reader")!! }
    /**
     * Filled by `open` and drained by `close`, so every reader a test builds is destroyed after
     * it.
     */
    private val opened = mutableListOf<ActivityController<LessonActivity>>()

    @Before
    fun signIn() = Screens.signIn()

    /** The readers of a test are destroyed after it, so that neither they nor their fragments answer events any more. */
    @After
    fun close() = opened.forEach { it.pause().stop().destroy() }

    /**
     * Builds the reader with an explicit class-name intent carrying `lessonId`; `setup()` takes it
     * through create, start and resume. The controller is registered for teardown before any
     * waiting, so it is destroyed even if the wait fails.
     */
    private fun open(lessonId: Int = 1001): LessonActivity {
        val intent = Intent().setClassName("com.torritra", LessonActivity::class.java.name).putExtra("lessonId", lessonId)
        val controller = Robolectric.buildActivity(LessonActivity::class.java, intent).setup()
        opened += controller
        val lesson = controller.get()
        // Waits until the current page's word layer has text, so `turnPage` and the other callers
        // never act on an empty page.
        Screens.settleUntil { LessonWalk.pageText(lesson)?.text?.isNotEmpty() == true }
        return lesson
    }

    /**
     * Booleans are stored as booleans and every other value as its `toString()`, so a count such
     * as "2" is stored as a string. `commit()` writes synchronously, so the values are in place
     * before the screen that reads them is opened or paged.
     */
    private fun settings(vararg values: Pair<String, Any>) {
        val editor = PreferenceManager.getDefaultSharedPreferences(TorriTraApplication.instance).edit()
        values.forEach { (key, value) -> if (value is Boolean) editor.putBoolean(key, value) else editor.putString(key, value.toString()) }
        editor.commit()
    }

    /**
     * Sets every key of ReviewWalk.KINDS, true only for `kind`. For example,
     * only("preference_activities_dictation") leaves dictation as the one enabled kind; a kind
     * that is not a key turns them all off.
     */
    private fun only(kind: String) = settings(*ReviewWalk.KINDS.keys.map { it to (it == kind) }.toTypedArray())

    /**
     * Requires the review fragment's view to exist and to hold a TextView with `id`; otherwise it
     * throws.
     */
    private fun text(review: ActivitiesControllerFragment, id: Int) = review.requireView().findViewById<TextView>(id).text.toString()

    /**
     * Reads the amount from the second child of CoinsEarnedView, which is cast to a TextView, for
     * example "+4" or "-4".
     */
    private fun coins(review: Fragment) = (review.requireView().findViewById<CoinsEarnedView>(R.id.view_coins).getChildAt(1) as TextView).text.toString()

    /**
     * The card's status on the server for the signed-in account, the Spanish term and this term;
     * `!!` fails when the server has no such card.
     */
    private fun serverStatus(term: String) = BackendStandIn.read { it.card(me.id, "es", term)!!.status }

    /** The coins a status step of the card is worth: its importance as stored here (and reported). */
    private fun importance(term: String) = Realm.getDefaultInstance().use { RealmUtils.fetchCard(it, term, "es")!!.importance }

    @Test
    fun turningAPageReviewsItsCardsInEachActivityAndAResultChangesACardsStatusOnTheServer() {
        // With two cards per session the counter starts at "1/2" and each session has exactly two
        // rounds.
        settings("preference_activities_cards_per_session" to "2")
        val lesson = open()
        for ((kind, type) in ReviewWalk.KINDS) {
            only(kind)
            val review = turnPage(lesson)
            Screens.settleUntil { type.isInstance(shown(review)) }
            assertEquals("1/2", text(review, R.id.tv_pages_activities))
            for (round in 1..2) {
                assertTrue(kind, type.isInstance(shown(review)))
                val term = answer(review)
                // Flashcards show no result text, so "Correct!" is checked only for the other
                // kinds, and `next` is told which kind it is advancing.
                val flashcard = type == FlashcardActivityFragment::class
                if (!flashcard) assertEquals(kind, "Correct!", text(review, R.id.tv_result))
                if (kind == "preference_activities_multiple_choice" && round == 1) {
                    // Taken before any tap so the coin change can be computed. For example, with
                    // importance 2 and server status 1, tapping the fourth segment sets status 3
                    // and shows "+4".
                    val before = serverStatus(term)
                    val importance = importance(term)
                    val status = shown(review)!!.requireView().findViewById<View>(R.id.view_status)
                    status.findViewById<View>(R.id.progress_fourth).performClick()
                    Screens.settleUntil { serverStatus(term) == 3 }
                    assertEquals(3, serverStatus(term))
                    assertEquals("+${importance * (3 - before)}", coins(review))
                    // Stepping back from 3 to 1 is two steps down. The view then shows only that
                    // change, importance × 2 (for example "-4"), and not a running total.
                    status.findViewById<View>(R.id.progress_second).performClick()
                    Screens.settleUntil { serverStatus(term) == 1 }
                    assertEquals(1, serverStatus(term))
                    assertEquals("-${importance * 2}", coins(review))
                }
                next(review, flashcard)
            }
            // After both rounds the done button reads "Continue". Clicking it removes the review
            // fragment and hides the paging container, so the next kind turns a page afresh.
            assertEquals("Continue", text(review, R.id.tv_done))
            click(review, R.id.tv_done)
            assertNull(review(lesson))
            assertEquals(View.GONE, lesson.findViewById<View>(R.id.view_paging_review).visibility)
        }
    }

    @Test
    fun aDictationIsCheckedOnEnterWithTheWrongOrAlmostRightAnswerShownAndNoStatusChange() {
        // The four seeded terms' server statuses are recorded first, so the test can show that
        // neither the wrong nor the almost-right answer changed any of them.
        settings("preference_activities_cards_per_session" to "2")
        only("preference_activities_dictation")
        val review = turnPage(open())
        Screens.settleUntil { shown(review) is DictationActivityFragment }
        val statuses = listOf("café", "esquina", "leche", "camarero").associateWith { serverStatus(it) }

        answer(review, "perro")
        assertEquals("Incorrect", text(review, R.id.tv_result))
        assertEquals("You answered: perro", shown(review)!!.requireView().findViewById<TextView>(R.id.tv_incorrect_answer).text.toString())
        next(review, false)
        val term = termOf(shown(review)!!)
        // Replacing only the last letter keeps the answer one character off, for example "leche"
        // becomes "lechx", which is judged "Almost!" rather than "Incorrect".
        answer(review, term.dropLast(1) + "x")
        assertEquals("Almost!", text(review, R.id.tv_result))
        // A fixed settle gives any status request time to reach BackendStandIn before the statuses
        // are compared.
        Screens.settle(300)
        assertEquals(statuses, statuses.keys.associateWith { serverStatus(it) })
    }

    @Test
    fun aDictationOfATermWithCapitalsAnsweredExactlyIsRightAndNoActivityIsCurrentBeforeTheFirst() {
        // Builds an ActivitiesController directly over one card, with no screen involved. Before
        // getNextActivity is called, `currentActivity` is null. An exact answer that keeps the
        // capital is judged correct by the fuzzy check.
        only("preference_activities_dictation")
        val card = CardModel().apply { term = "Madrid"; hints = RealmList(HintModel().apply { text = "Madrid" }) }
        val controller = ActivitiesController(TorriTraApplication.instance, listOf(card), 1, false, false)
        controller.readySessionCards()
        controller.buildActivities(VocabularyCardsModel())
        assertNull(controller.currentActivity)
        controller.getNextActivity()!!.answer = "Madrid"
        assertEquals(ActivitiesController.ACTIVITY_RESULT_CORRECT, controller.checkFuzzyAnswerForActivity())
    }

    @Test
    fun withTheServerUnreachableAPagingReviewStopsItsSpinnerAndSaysSo() {
        // The lesson is opened while the server is reachable, so only the page turn meets the
        // offline backend.
        val lesson = open()
        BackendStandIn.offline = true
        try {
            val review = turnPage(lesson)
            Screens.settleUntil { ShadowToast.getTextOfLatestToast() == "Something went wrong" }
            assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast())
            assertEquals(View.GONE, review.requireView().findViewById<View>(R.id.progress_circular).visibility)
        } finally {
            BackendStandIn.offline = false
        }
    }

    @Test
    fun aTapOnAFlashcardsBackShowsItsFrontAgain() {
        only("preference_activities_flashcards")
        val review = turnPage(open())
        Screens.settleUntil { shown(review) is FlashcardActivityFragment }
        // `answer` returns the term shown on the card. Tapping the card's back must bring back a
        // flashcard with that same term.
        val term = answer(review)
        shown(review)!!.requireView().performClick()
        Screens.settleUntil { shown(review) is FlashcardActivityFragment }
        assertEquals(term, (shown(review) as? FlashcardActivityFragment)?.let { termOf(it) })
    }

    /** The lesson's review (not by page), which nothing in the reader starts: hosted as the reader hosts the paging review. */
    private fun lessonSession(lesson: LessonActivity, lessonId: Int): ActivitiesControllerFragment {
        // The arguments carry only the lesson id. The container is made visible and `commitNow`
        // attaches the fragment synchronously, so `review(lesson)` finds it at once; `!!` fails if
        // it does not.
        val args = Bundle().apply { putInt(ActivitiesControllerFragment.LESSON_ID, lessonId) }
        lesson.findViewById<View>(R.id.view_paging_review).visibility = View.VISIBLE
        lesson.supportFragmentManager.beginTransaction().replace(R.id.view_paging_review, ActivitiesControllerFragment.newInstance(args)).commitNow()
        return review(lesson)!!
    }

    /** Answers every activity of a lesson session rightly; a card is raised on its second right answer, once the server has it. */
    private fun answerAll(review: ActivitiesControllerFragment, before: Map<String, Int>) {
        // Counts right answers per term; a card's server status is expected to rise only when its
        // count reaches 2.
        val answered = HashMap<String, Int>()
        while (true) {
            Screens.settleUntil { shown(review) != null }
            if (shown(review) is SessionCompleteFragment) break
            val flashcard = shown(review) is FlashcardActivityFragment
            val term = answer(review)
            answered[term] = (answered[term] ?: 0) + 1
            // A no-op for any answer other than a term's second. For example, if "leche" starts at
            // status 1, its second answer waits for status 2.
            val raised = { if (answered[term] == 2) Screens.settleUntil { serverStatus(term) == before[term]!! + 1 } }
            // Results raise the card while they show, so the wait runs before `next`; for
            // flashcards it runs after leaving the card.
            if (!flashcard) raised()   // a result raises the card while it shows, "I knew it" on leaving
            next(review, flashcard)
            if (flashcard) raised()
            // Waits for the result screen to go, so the next pass never reads a result that is
            // still showing as the next activity.
            Screens.settleUntil { shown(review) !is ResultActivityFragment }
        }
        // Every seeded term must have been answered exactly twice and no other term at all.
        assertEquals(before.keys.associateWith { 2 }, answered)
    }

    @Test
    fun aLessonSessionRaisesEachCardAnsweredRightTwiceAndTheCompleteScreenTotalsTheCoins() {
        // With both flashcard kinds off, every activity shows a result. Each of the four cards
        // then rises by one step, so the expected coin total is the sum of their importances, for
        // example 1+2+1+3 shows "+7".
        settings("preference_activities_flashcards" to false, "preference_activities_reverse_flashcards" to false)
        val lesson = open()
        val before = listOf("café", "esquina", "leche", "camarero").associateWith { serverStatus(it) }
        val coins = before.keys.sumOf { importance(it) }
        val review = lessonSession(lesson, 1001)
        answerAll(review, before)
        assertEquals(before.mapValues { it.value + 1 }, before.keys.associateWith { serverStatus(it) })
        val complete = shown(review)!!
        assertEquals("+$coins", coins(complete))
        assertEquals(View.VISIBLE, review.requireView().findViewById<View>(R.id.view_review_in_lesson).visibility)

        // "Got it" hides the tip but keeps its space (INVISIBLE), and the stored got-it setting
        // remains false.
        complete.requireView().findViewById<View>(R.id.tv_got_it).performClick()
        assertEquals(View.INVISIBLE, complete.requireView().findViewById<View>(R.id.view_tip).visibility)
        assertFalse(GlobalSettings.isSessionCompleteGotIt)
    }

    @Test
    fun aFlashcardKnownTwiceRaisesThatCardOnTheServer() {
        // With dictation, multiple choice and cloze off, the session is made of the flashcard
        // kinds, so every raise comes from a flashcard known twice.
        settings("preference_activities_dictation" to false, "preference_activities_multiple_choice" to false, "preference_activities_cloze" to false)
        val lesson = open()
        val before = listOf("café", "esquina", "leche", "camarero").associateWith { serverStatus(it) }
        answerAll(lessonSession(lesson, 1001), before)
        // A flashcard's raise happens only after leaving it, so the test waits until all four
        // cards are one status higher.
        Screens.settleUntil { before.all { (term, status) -> serverStatus(term) == status + 1 } }
        assertEquals(before.mapValues { it.value + 1 }, before.keys.associateWith { serverStatus(it) })
    }

    @Test
    fun aLessonSessionWithNoCardsDueEndsAtOnceWithNothingEarned() {
        // Lesson 1002 has no cards due, so the session must reach the complete screen with no
        // activity, showing "+0" and the no-more-cards message.
        val review = lessonSession(open(1002), 1002)
        Screens.settleUntil { shown(review) is SessionCompleteFragment }
        val complete = shown(review)!!
        assertEquals("+0", coins(complete))
        assertEquals(View.VISIBLE, complete.requireView().findViewById<View>(R.id.tv_no_more_lingqs).visibility)
    }
}
