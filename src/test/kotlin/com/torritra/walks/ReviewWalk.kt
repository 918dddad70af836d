/*
 * Runs the review checks of the walks: Home's settings give the review settings screen, kept as
 * reviewSettings, then the library leads to the first course's first lesson. walk loops over
 * KINDS, switching one setting on per pass, turning the page with turnPage and answering through
 * answer and next until the session reports complete. The helpers all work on the
 * ActivitiesControllerFragment that review finds in the lesson; shown gives the fragment in its
 * own container, and answer reads the card term from that fragment's arguments to choose the right
 * reply. The flipped flag lives across all passes, so the extra tap on a flashcard happens once in
 * the whole walk. Every view lookup comes after a Screens.settle or settleUntil wait, so the order
 * of steps matters.
 */
package com.torritra.walks

import android.app.Activity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.torritra.R
import com.torritra.Screens
import com.torritra.commons.events.EventsUI
import com.torritra.commons.ui.fragments.review.ActivitiesControllerFragment
import com.torritra.commons.ui.fragments.review.ClozeActivityFragment
import com.torritra.commons.ui.fragments.review.DictationActivityFragment
import com.torritra.commons.ui.fragments.review.FlashcardActivityFragment
import com.torritra.commons.ui.fragments.review.MultiChoiceActivityFragment
import com.torritra.commons.ui.fragments.review.ResultActivityFragment
import com.torritra.home.content.activities.base.VocabularyActivity
import com.torritra.lesson.ui.LessonActivity
import com.torritra.util.GlobalSettings
import com.torritra.util.RealmUtils
import io.realm.Realm
import org.greenrobot.eventbus.EventBus
import kotlin.reflect.KClass

/**
 * The review settings (from Home's settings), then the first course's first lesson: for each kind
 * of activity, switched on alone in the review settings, the page is turned and its cards are
 * reviewed (paging review), each answered rightly (the first flashcard's back tapped once, which
 * shows its front again); prints each screen on the way.
 */
object ReviewWalk {
    /** The review settings' switches for each activity, and the fragment each one shows. */
    val KINDS: Map<String, KClass<out Fragment>> = linkedMapOf(
        "preference_activities_flashcards" to FlashcardActivityFragment::class,
        "preference_activities_reverse_flashcards" to FlashcardActivityFragment::class,
        "preference_activities_dictation" to DictationActivityFragment::class,
        "preference_activities_multiple_choice" to MultiChoiceActivityFragment::class,
        "preference_activities_cloze" to ClozeActivityFragment::class,
    )

    fun walk(home: Activity, show: (Activity) -> Unit) {
        EventBus.getDefault().post(EventsUI.OnShowSettings())
        val settings = Screens.follow(home) as FragmentActivity
        // Looked up again on each call, because the click below changes what the container holds;
        // reviewSettings takes the screen shown after it.
        fun screen() = settings.supportFragmentManager.findFragmentById(R.id.fragment_container) as PreferenceFragmentCompat
        screen().findPreference<androidx.preference.Preference>(GlobalSettings.ACTIVITIES_SETTINGS)!!.performClick()
        Screens.settle(500)
        show(settings)
        // Kept while the walk moves to the lesson; the loop sets this screen's switches from
        // there, and setting isChecked on a SwitchPreferenceCompat persists the value, so the
        // review reads it.
        val reviewSettings = screen()

        home.findViewById<BottomNavigationView>(R.id.bottom_navigation_view).selectedItemId = R.id.menu_navigation_library
        Screens.settle(300)
        Screens.tapItem(home, R.id.rv_sections, 2)
        val courses = Screens.follow(home)
        // Elvis binds tighter than >, so a list or adapter that is not there yet counts as 0 items
        // and the wait goes on; tapItem at position 0 needs at least one item.
        Screens.settleUntil { courses.findViewById<RecyclerView>(R.id.rv_collections)?.adapter?.itemCount ?: 0 > 0 }
        Screens.tapItem(courses, R.id.rv_collections, 0)
        val course = Screens.follow(courses)
        Screens.settleUntil { course.findViewById<RecyclerView>(R.id.lessons_view)?.adapter?.itemCount ?: 0 > 0 }
        Screens.tapItem(course, R.id.lessons_view, 0)
        val lesson = Screens.follow(course) as LessonActivity
        // Non-empty page text means the lesson's content is on screen before the review is
        // started.
        Screens.settleUntil { LessonWalk.pageText(lesson)?.text?.isNotEmpty() == true }
        show(lesson)

        // Both flashcard kinds map to FlashcardActivityFragment, so only the first pass that shows
        // a flashcard gets the extra tap.
        var flipped = false
        for ((kind, type) in KINDS) {
            // Exactly one switch ends up checked: for the cloze pass, for example, the four other
            // keys get false. The !! fails the walk if any key is missing from the screen.
            KINDS.keys.forEach { reviewSettings.findPreference<SwitchPreferenceCompat>(it)!!.isChecked = it == kind }
            val review = turnPage(lesson)
            // The review may come up before its first activity, so this waits for the fragment
            // class that KINDS gives for this switch.
            Screens.settleUntil { type.isInstance(shown(review)) }
            // A lambda, so each loop test reads the view's visibility anew; requireView throws if
            // the review has no view.
            val complete = { review.requireView().findViewById<View>(R.id.view_session_complete).visibility == View.VISIBLE }
            while (!complete()) {
                show(lesson)
                // Read before answering, because answer waits until a ResultActivityFragment is
                // shown, after which this check would always be false.
                val flashcard = shown(review) is FlashcardActivityFragment
                answer(review)
                show(lesson)
                if (flashcard && !flipped) {
                    flipped = true
                    println("-- a tap on the card's back")
                    shown(review)!!.requireView().performClick()
                    // The front must be submitted again before next, so the walk waits for the
                    // flashcard to return and answers it a second time.
                    Screens.settleUntil { shown(review) is FlashcardActivityFragment }
                    show(lesson)
                    answer(review)
                    show(lesson)
                }
                next(review, flashcard)
                // The complete() alternative lets the wait end after the last card even if the
                // result fragment is still the one shown.
                Screens.settleUntil { shown(review) !is ResultActivityFragment || complete() }
            }
            show(lesson)
            // Done ends this session before the next pass changes the switches.
            click(review, R.id.tv_done)
        }
        show(lesson)
    }

    /**
     * Null until the paging review fragment is in view_paging_review; a fragment of another type
     * there would throw ClassCastException.
     */
    fun review(lesson: LessonActivity) = lesson.supportFragmentManager.findFragmentById(R.id.view_paging_review) as ActivitiesControllerFragment?

    /** Turns from the first page to the next one, which starts the paging review. */
    fun turnPage(lesson: LessonActivity): ActivitiesControllerFragment {
        val pager = lesson.findViewById<ViewPager>(R.id.view_pager)
        // Going to 0 first makes the move to 1 a real page change even when the pager is still on
        // page 1 from the previous pass, because a ViewPager ignores a call that sets the page it
        // already shows.
        pager.currentItem = 0
        pager.currentItem = 1
        Screens.settleUntil { review(lesson) != null }
        return review(lesson)!!
    }

    /** The activity (or result) the review shows. */
    fun shown(review: ActivitiesControllerFragment): Fragment? = review.childFragmentManager.findFragmentById(R.id.fragment_container)

    fun click(review: ActivitiesControllerFragment, id: Int) {
        review.requireView().findViewById<View>(id).performClick()
        Screens.settle(100)
    }

    /**
     * The fragment's "activity" argument holds the activity as JSON; requireArguments throws
     * without arguments, and the !! throws for an activity without cardTerm.
     */
    fun termOf(activity: Fragment) =
        Gson().fromJson(activity.requireArguments().getString("activity"), VocabularyActivity::class.java).cardTerm!!

    /** Answers the activity on show ([typed] for a dictation, else rightly) and submits it; returns its term. */
    fun answer(review: ActivitiesControllerFragment, typed: String? = null): String {
        val activity = shown(review)!!
        val term = termOf(activity)
        fun pick(text: String) {
            // Waiting on the fourth option means all four options have their text before one is
            // matched.
            Screens.settleUntil { activity.requireView().findViewById<TextView>(R.id.tv_option_4).text.isNotEmpty() }
            // The option must equal the answer exactly; if none does, first throws
            // NoSuchElementException.
            listOf(R.id.tv_option, R.id.tv_option_2, R.id.tv_option_3, R.id.tv_option_4).map { activity.requireView().findViewById<TextView>(it) }
                .first { it.text.toString() == text }.performClick()
            click(review, R.id.tv_submit)
        }
        // A flashcard is only submitted, which shows its back. A multiple choice is answered with
        // the first hint of the card in the default Realm (use closes that instance), a cloze with
        // the term itself. Any other fragment gets no answer, and the wait below must end some
        // other way.
        when (activity) {
            is FlashcardActivityFragment -> click(review, R.id.tv_submit)
            is DictationActivityFragment -> activity.requireView().findViewById<EditText>(R.id.et_answer).apply {
                // With no typed text the term itself is entered, which is the right answer.
                setText(typed ?: term)
                // IME_ACTION_SEND makes the field behave as if the keyboard's send key were
                // pressed, which submits the dictation.
                onEditorAction(EditorInfo.IME_ACTION_SEND)
            }
            is MultiChoiceActivityFragment -> pick(Realm.getDefaultInstance().use { realm ->
                RealmUtils.fetchCard(realm, term, RealmUtils.fetchLanguage(realm))!!.hints!!.first()!!.text!!
            })
            is ClozeActivityFragment -> pick(term)
        }
        // Every branch ends on the result, so callers can compare the returned term with what it
        // shows.
        Screens.settleUntil { shown(review) is ResultActivityFragment }
        return term
    }

    /** After a result: "I knew it" on a flashcard's back, else "Next". */
    fun next(review: ActivitiesControllerFragment, flashcard: Boolean) = click(review, if (flashcard) R.id.iv_correct else R.id.tv_submit)
}
