/*
 * Takes one lesson through its reading tools and prints what each tool leaves behind. toolsWalk
 * reaches the lesson through the library and course lists. Its local helpers closeAll and click
 * share that lesson; closeAll empties the fragment back stack so that each tool starts from the
 * bare lesson. The top-level layout and dragToTop measure and place a RecyclerView by hand, so
 * that view holders can be found and touch points have coordinates. Speech is completed by calling
 * the Robolectric text-to-speech shadow's init listener with SUCCESS, and the last step changes
 * the text size in Settings and opens the lesson again from the course screen, which is still
 * alive.
 */
package com.torritra.walks

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.speech.tts.TextToSpeech
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torritra.R
import com.torritra.Screens
import com.torritra.commons.events.EventsUI
import com.torritra.commons.ui.fragments.CommunityHintsFragment
import com.torritra.commons.ui.fragments.LessonSettingsFragment
import com.torritra.lesson.ui.LessonActivity
import com.torritra.util.GlobalSettings
import org.greenrobot.eventbus.EventBus
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowTextToSpeech

/**
 * Home, library, Courses, the first course, its first lesson; then the reader's tools: a blue
 * word's dictionaries (one added for German and dragged to the top, then opened on the word, and
 * text copied from it made the hint), the yellow word "café"'s community hints (one added to the
 * card), the speak button; then the lesson settings, from Settings (Home's OnShowSettings signal),
 * with a larger text size, and the lesson opened again with it. Prints each screen on the way.
 */
fun toolsWalk(home: Activity, show: (Activity) -> Unit) {
    home.findViewById<BottomNavigationView>(R.id.bottom_navigation_view).selectedItemId = R.id.menu_navigation_library
    Screens.settle(300)
    Screens.tapItem(home, R.id.rv_sections, 2)
    val courses = Screens.follow(home)
    Screens.settleUntil { courses.findViewById<RecyclerView>(R.id.rv_collections)?.adapter?.itemCount ?: 0 > 0 }
    Screens.tapItem(courses, R.id.rv_collections, 0)
    val course = Screens.follow(courses)
    Screens.settleUntil { course.findViewById<RecyclerView>(R.id.lessons_view)?.adapter?.itemCount ?: 0 > 0 }
    Screens.tapItem(course, R.id.lessons_view, 0)
    val lesson = Screens.follow(course) as LessonActivity
    Screens.settleUntil { LessonWalk.pageText(lesson)?.text?.isNotEmpty() == true }
    show(lesson)
    fun closeAll() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry; on an empty stack it does
        // nothing.
        lesson.supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        Screens.settle(300)
    }
    fun click(id: Int) {
        lesson.findViewById<View>(id).performClick()
        Screens.settle(300)
    }

    // dictionaries
    LessonWalk.tapFirstBlueWord(lesson)
    click(R.id.view_expand)
    click(R.id.view_show_more_dictionaries)
    // The list of available dictionaries exists only after its adapter is set, and the tap on it
    // below needs that.
    Screens.settleUntil { lesson.findViewById<RecyclerView>(R.id.view_available_dictionaries)?.adapter != null }
    show(lesson)
    click(R.id.view_choose_language)
    // The dialog that the language button just opened; the cast throws if it is not an
    // AlertDialog.
    val languages = ShadowDialog.getLatestDialog() as AlertDialog
    // The position of the entry that equals "German" is found by scanning the adapter; first
    // throws if there is none. The list's item click listener receives that position, with a null
    // view and id 0.
    languages.listView.performItemClick(null, (0 until languages.listView.adapter.count).first { languages.listView.adapter.getItem(it) == "German" }, 0)
    Screens.settle(300)
    Screens.tapItem(lesson, R.id.view_available_dictionaries, 0)
    Screens.settle(300)
    show(lesson)
    // dragToTop takes the last item of the active list, which is where the walk expects the
    // dictionary it just added to be.
    dragToTop(lesson.findViewById(R.id.view_active_dictionaries))
    show(lesson)
    Screens.tapItem(lesson, R.id.view_active_dictionaries, 0)
    Screens.settle(300)
    (lesson.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("", "ich heiße"))
    click(R.id.view_paste)
    show(lesson)
    println("(the page shown: ${shadowOf(lesson.findViewById<android.webkit.WebView>(R.id.dictionary_view)).lastLoadedUrl})")
    click(R.id.done_view)
    // Done is expected to close every fragment of the dictionary tool; the wait holds until the
    // back stack is empty.
    Screens.settleUntil { lesson.supportFragmentManager.backStackEntryCount == 0 }
    show(lesson)

    // community hints
    val text = LessonWalk.pageText(lesson)!!
    // The cast throws if the page text is not Spanned, for example when it carries no links.
    val spanned = text.text as android.text.Spanned
    // The span is chosen by the text it covers, which must be "café" exactly. Its onClick is
    // called with the TextView, as a tap on the word would.
    spanned.getSpans(0, spanned.length, android.text.style.ClickableSpan::class.java)
        .first { spanned.subSequence(spanned.getSpanStart(it), spanned.getSpanEnd(it)).toString() == "café" }.onClick(text)
    Screens.settle(300)
    click(R.id.view_expand)
    click(R.id.tv_community_hints)
    // A lambda, so each use finds the current fragment and its list; first throws while no
    // CommunityHintsFragment is attached.
    val hints = { lesson.supportFragmentManager.fragments.filterIsInstance<CommunityHintsFragment>().first().requireView().findViewById<RecyclerView>(R.id.hints_view) }
    Screens.settleUntil { hints().adapter?.itemCount ?: 0 > 0 }
    show(lesson)
    // findViewHolderForAdapterPosition returns null for items that are not laid out, so the list
    // is placed first.
    layout(hints())
    hints().findViewHolderForAdapterPosition(hints().adapter!!.itemCount - 1)!!.itemView.performClick()
    Screens.settleUntil { lesson.supportFragmentManager.fragments.none { it is CommunityHintsFragment } }
    show(lesson)
    closeAll()

    // speech: Android's engine (Robolectric's) answers that it is ready
    LessonWalk.tapFirstBlueWord(lesson)
    click(R.id.view_expand)
    click(R.id.iv_tts)
    // getLatestDialog can still be the earlier language list; isShowing leaves that one out once
    // it is closed. A dialog that is showing has its message printed and is dismissed so it covers
    // none of the later steps.
    ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { println("(dialog: ${(it as AlertDialog).findViewById<android.widget.TextView>(android.R.id.message)?.text})"); it.dismiss() }
    val engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
    // The app's engine waits for its init callback; calling it by hand with SUCCESS lets the app
    // speak, and lastSpokenText records what it said.
    engine.onInitListener.onInit(TextToSpeech.SUCCESS)
    println("(spoken: ${engine.lastSpokenText})")
    closeAll()

    // lesson settings, from Settings
    EventBus.getDefault().post(EventsUI.OnShowSettings())
    val settings = Screens.follow(home) as FragmentActivity
    (settings.supportFragmentManager.findFragmentById(R.id.fragment_container) as PreferenceFragmentCompat)
        .findPreference<Preference>(GlobalSettings.LESSON_SETTINGS)!!.performClick()
    Screens.settle(300)
    show(settings)
    // After the click the container holds the lesson settings fragment; the cast and the !! on the
    // preference fail otherwise.
    val size = (settings.supportFragmentManager.findFragmentById(R.id.fragment_container) as LessonSettingsFragment).findPreference<ListPreference>("text_size_preference")!!
    // callChangeListener runs the preference's change listener as a user's pick would, and the
    // value "32" is stored only if that listener accepts it.
    if (size.callChangeListener("32")) size.value = "32"
    // The course activity is still alive, so tapping its first lesson opens a new LessonActivity
    // that reads the stored size.
    Screens.tapItem(course, R.id.lessons_view, 0)
    val again = Screens.follow(course) as LessonActivity
    Screens.settleUntil { LessonWalk.pageText(again)?.text?.isNotEmpty() == true }
    show(again)
    // TextView.textSize is in pixels, so the printed number depends on the unit the app gives 32
    // and on the screen's density.
    println("(text size: ${LessonWalk.pageText(again)!!.textSize}px)")
}

/** Lays the list out on a 1080-pixel-wide screen, so its items have their places. */
fun layout(list: RecyclerView) {
    // The width is fixed at 1080 and the height may grow up to 4000, so items that would lie below
    // 4000 px get no view holder.
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
    list.layout(0, 0, 1080, list.measuredHeight)
}

/** Presses the last item's handle and drags it up to the top of the list. */
fun dragToTop(list: RecyclerView) {
    layout(list)
    // The !! fails if the last item was not laid out, for example when it lies beyond the 4000 px
    // height.
    val item = list.findViewHolderForAdapterPosition(list.adapter!!.itemCount - 1)!!.itemView
    val handle = item.findViewById<View>(R.id.view_handle)
    val x = handle.left + handle.width / 2f
    // The item's vertical centre, in the list's coordinates, where the press starts.
    var y = item.top + item.height / 2f
    list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
    var time = 0L
    // Each move goes 10 px up and 16 ms later, clamped at 1: an item centred at y = 205 takes 21
    // moves (the last one clamped) and reaches time 336 ms.
    while (y > 1f) {
        y = maxOf(1f, y - 10); time += 16
        list.dispatchTouchEvent(MotionEvent.obtain(0, time, MotionEvent.ACTION_MOVE, x, y, 0))
        // Laying the list out after each move puts its children where the drag has moved them
        // before the next event arrives.
        list.layout(0, 0, 1080, list.measuredHeight)
    }
    // The UP event 16 ms after the last move ends the drag; the settle gives the reorder time to
    // finish.
    list.dispatchTouchEvent(MotionEvent.obtain(0, time + 16, MotionEvent.ACTION_UP, x, y, 0))
    Screens.settle(300)
}
