package com.torritra.walks

import android.app.Activity
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torritra.R
import com.torritra.Screens
import com.torritra.lesson.ui.LessonActivity
import com.torritra.util.RealmUtils
import io.realm.Realm
import org.robolectric.Shadows.shadowOf

/**
 * Home, library, Courses, the first course, its first lesson; taps the first blue word of the
 * page and makes a card with its first hint; then Home's My lessons, where the lesson is listed to
 * continue studying. Prints each screen on the way.
 */
object LessonWalk {
    fun walk(home: Activity, show: (Activity) -> Unit) {
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation_view).selectedItemId = R.id.menu_navigation_library
        Screens.settle(300)
        Screens.tapItem(home, R.id.rv_sections, 2)
        val courses = Screens.follow(home)
        // Elvis binds tighter than >, so this reads (itemCount ?: 0) > 0.
        Screens.settleUntil { courses.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_collections)?.adapter?.itemCount ?: 0 > 0 }
        show(courses)
        Screens.tapItem(courses, R.id.rv_collections, 0)
        val course = Screens.follow(courses)
        Screens.settleUntil { course.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.lessons_view)?.adapter?.itemCount ?: 0 > 0 }
        show(course)
        Screens.tapItem(course, R.id.lessons_view, 0)
        val lesson = Screens.follow(course) as LessonActivity
        Screens.settleUntil { pageText(lesson)?.text?.isNotEmpty() == true }
        show(lesson)
        tapFirstBlueWord(lesson)
        show(lesson)
        lesson.findViewById<android.view.View>(R.id.hint_layout).performClick()
        // The hint panel is popped from the back stack once the card is made.
        Screens.settleUntil { (lesson as FragmentActivity).supportFragmentManager.backStackEntryCount == 0 }
        show(lesson)
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation_view).selectedItemId = R.id.menu_navigation_my_lessons
        Screens.settleUntil { home.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_lessons)?.adapter?.itemCount ?: 0 > 0 }
        show(home)
    }

    /** The word layer of the page on screen. */
    fun pageText(lesson: LessonActivity): TextView? {
        val pager = lesson.findViewById<ViewPager>(R.id.view_pager)
        // The pager keeps neighbouring pages alive, so the page is matched by its "page" argument
        // and must have a view. The result is null until that page is created.
        val page = lesson.supportFragmentManager.fragments.firstOrNull {
            it.arguments?.getInt("page") == pager.currentItem && it.view != null
        } ?: return null
        return page.requireView().findViewById(R.id.text_container)
    }

    /** Taps (runs the click of) the first word of the page whose stored status is new. */
    fun tapFirstBlueWord(lesson: LessonActivity): String {
        val text = pageText(lesson)!!
        val spanned = text.text as Spanned
        // Sorted by start, so "first" means first in the text and not first in span order.
        val spans = spanned.getSpans(0, spanned.length, ClickableSpan::class.java).sortedBy { spanned.getSpanStart(it) }
        val span = Realm.getDefaultInstance().use { realm ->
            spans.first { s ->
                val word = spanned.subSequence(spanned.getSpanStart(s), spanned.getSpanEnd(s)).toString()
                // The word's stored status must be new. first throws if the page has no such word.
                RealmUtils.fetchWord(realm, word, RealmUtils.fetchLanguage(realm))?.isNew == true
            }
        }
        span.onClick(text)
        // Runs the work the click posted to the main looper before the caller looks at the screen.
        shadowOf(Looper.getMainLooper()).idle()
        return spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString()
    }
}
