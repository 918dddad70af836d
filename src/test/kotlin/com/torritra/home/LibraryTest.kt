/*
 * Exercises the library side of Home with "reader" signed in through Screens.signIn. It covers the
 * section list, the courses screen and its search, a course's lessons and playlist, and importing
 * a local HTML page as a lesson. Lists are read through titles, which measures and lays out a
 * RecyclerView by hand and collects one TextView per bound row. Tests follow each tap into the
 * started activity with Screens.follow. They check the results on screen and in BackendStandIn or
 * Realm.
 */
package com.torritra.home

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.home.ui.common.playlist.CoursePlaylistFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torritra.R
import com.torritra.Screens
import com.torritra.backend.BackendStandIn
import com.torritra.commons.persistent.model.HomeLessonModel
import com.torritra.home.ui.CollectionsActivity
import com.torritra.home.ui.CourseActivity
import com.torritra.home.ui.CoursePlaylistActivity
import com.torritra.home.ui.HomeActivity
import com.torritra.home.ui.LessonPreviewActivity
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Home's library for the seeded user: sections, courses, the playlist and importing a page. */
@RunWith(RobolectricTestRunner::class)
class LibraryTest {
    @Before
    fun signIn() = Screens.signIn()

    private fun titles(list: RecyclerView, id: Int): List<String> {
        // The list is measured at exactly 1080 wide and at most 4000 high, then laid out at its
        // measured height. Rows that would fall beyond 4000 pixels are not bound and so are
        // missing from the result.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        // Reads only the bound children, one TextView with the given id per row. A row without
        // that id fails with a null text.
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }
    }

    private fun courses(activity: CollectionsActivity) = titles(activity.findViewById(R.id.rv_collections), R.id.tv_collection_title)

    @Test
    fun theCoursesSectionListsTheLanguagesCoursesAndPickingOneOpensIt() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation_view).selectedItemId = R.id.menu_navigation_library
        Screens.settle(200)
        Screens.tapItem(home, R.id.rv_sections, 2)   // feed, guided, courses
        val section = Screens.follow(home) as CollectionsActivity
        // Waits until both seeded courses have been shown.
        Screens.settleUntil { courses(section).size == 2 }
        assertEquals(listOf("Primeros pasos", "De viaje"), courses(section))
        // Position 1 is "De viaje". Its key must reach the course screen.
        Screens.tapItem(section, R.id.rv_collections, 1)
        val course = Screens.follow(section) as CourseActivity
        // 102 is the key of "De viaje". "Primeros pasos" is 101 in the other tests.
        assertEquals(102, course.intent.getIntExtra("key_collection_pk", 0))
    }

    @Test
    fun theLibraryTabListsTheShelvesAndAShelfShowsItsCourses() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation_view).selectedItemId = R.id.menu_navigation_library
        // Re-read on every check, and empty until rv_sections exists.
        val rows = { home.findViewById<RecyclerView>(R.id.rv_sections)?.let { titles(it, R.id.tv_title) }.orEmpty() }
        // The library is expected to show nine rows. Only the last three are compared below.
        Screens.settleUntil { rows().size == 9 }
        // drop(6) keeps rows 6 to 8: the shelves header and the two shelves.
        assertEquals(listOf("Your shelves", "Everyday Spanish", "Spanish for travellers"), rows().drop(6))
        // Row 8 is "Spanish for travellers", which must hold only "De viaje".
        Screens.tapItem(home, R.id.rv_sections, 8)
        val shelf = Screens.follow(home) as CollectionsActivity
        Screens.settleUntil { courses(shelf).isNotEmpty() }
        assertEquals(listOf("De viaje"), courses(shelf))
    }

    @Test
    fun aSearchWithNoMatchShowsAnEmptyList() {
        // The screen is opened directly in courses mode instead of through Home.
        val intent = Intent().putExtra(CollectionsActivity.KEY_WHICH_SCREEN, CollectionsActivity.TYPE_COURSES)
        val section = Robolectric.buildActivity(CollectionsActivity::class.java, intent).setup().get()
        // Waiting for the first load keeps the search from racing it.
        Screens.settleUntil { courses(section).size == 2 }
        val search = section.findViewById<EditText>(R.id.et_search)
        search.setText("zzz")
        // Sending IME_ACTION_SEARCH to the field runs the search as the keyboard's search key
        // would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The first logged GET of the collections endpoint is the initial load and the second is
        // the search. Waiting for two makes sure the search answer has arrived before the empty
        // checks.
        Screens.settleUntil { BackendStandIn.log.count { it == "GET /api/v2/es/collections/ 200" } == 2 }
        Screens.settleUntil { section.findViewById<View>(R.id.tv_empty).visibility == View.VISIBLE }
        assertEquals(emptyList<String>(), courses(section))
        assertEquals(View.VISIBLE, section.findViewById<View>(R.id.tv_empty).visibility)
    }

    @Test
    fun aCourseListsItsLessonsAddsThemToThePlaylistAndThePlaylistFiltersThem() {
        // Marks lesson 1001 completed by account 1 directly in the back end. Account 1 is the same
        // one whose playlist is read below, so the filter later has exactly one completed lesson.
        BackendStandIn.read { it.lessons.getValue(1001).completedBy[1] = java.time.Instant.now() }
        val course = Robolectric.buildActivity(CourseActivity::class.java, Intent().putExtra("key_collection_pk", 101)).setup().get()
        val lessons = course.findViewById<RecyclerView>(R.id.lessons_view)
        // Course 101 is expected to list three lessons.
        Screens.settleUntil { titles(lessons, R.id.tv_lesson_title).size == 3 }
        assertEquals(listOf("En el café", "Mi familia", "El fin de semana"), titles(lessons, R.id.tv_lesson_title))
        // Taps the playlist icon on rows 0 and 2, which are "En el café" and "El fin de semana".
        for (position in listOf(0, 2)) lessons.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.iv_playlist).performClick()
        val playlist = { BackendStandIn.read { it.userLanguage(1, "es").playlist.toList() } }
        Screens.settleUntil { playlist().size == 3 }
        // The playlist keeps 1002, which was already in it, and then appends 1001 and 1003 in tap
        // order.
        assertEquals(listOf(1002, 1001, 1003), playlist())

        // The playlist screen is limited to collection 101 by the collectionPk extra.
        val screen = Robolectric.buildActivity(CoursePlaylistActivity::class.java,
            Intent().putExtra("title", "Primeros pasos").putExtra("collectionPk", 101)).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rv_playlist)
        assertEquals(listOf("En el café", "El fin de semana"), titles(list, R.id.tv_lesson_title))
        // Opens the chooser dialog for the playlist filter.
        screen.findViewById<View>(R.id.view_select_collection_type).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)   // completed
        Screens.settle(200)
        // Only lesson 1001 was marked completed above, so only "En el café" remains.
        assertEquals(listOf("En el café"), titles(list, R.id.tv_lesson_title))
        // The label shows the name of the chosen filter.
        assertEquals(screen.getString(R.string.search_completed), screen.findViewById<TextView>(R.id.tv_collection_type).text.toString())

        // Recreated, as on a rotation, the screen keeps one playlist.
        val again = Robolectric.buildActivity(CoursePlaylistActivity::class.java,
            Intent().putExtra("title", "Primeros pasos").putExtra("collectionPk", 101)).setup().recreate().get()
        // After recreate, the restored CoursePlaylistFragment must not be joined by a new one.
        assertEquals(1, again.supportFragmentManager.fragments.count { it is CoursePlaylistFragment })
    }

    @Test
    fun importingAPreviewedPageMakesALessonOfTheUser() {
        // A temp file lets the import read the page through a file: URI. deleteOnExit removes the
        // file when the JVM exits.
        val page = File.createTempFile("article", ".html").apply {
            writeText("<html><head><title>Un paseo</title></head><body><p>Hoy vamos al parque.</p><p>Leemos un libro.</p></body></html>")
            deleteOnExit()
        }
        // collectionTitle names the course the lesson is imported into, which is checked below.
        val intent = Intent().putExtra("url", page.toURI().toString()).putExtra("collectionTitle", "Mis artículos")
        val preview = Robolectric.buildActivity(LessonPreviewActivity::class.java, intent).setup().get()
        // Triggers the import menu item as a tap in the action bar would.
        shadowOf(preview).clickMenuItem(R.id.item_import)
        // importedLessonId stays 0 until the import has returned a lesson.
        Screens.settleUntil { preview.importedLessonId != 0 }
        val lesson = BackendStandIn.read { it.lessons.getValue(preview.importedLessonId) }
        // The title comes from the page's title element, and the two paragraphs are joined by a
        // blank line.
        assertEquals("Un paseo" to "Hoy vamos al parque.\n\nLeemos un libro.", lesson.title to lesson.text)
        // The lesson lands in a course with the given title, owned by "reader".
        assertEquals("Mis artículos" to "reader", lesson.collection.title to lesson.collection.owner)
        // The lesson is also stored locally under its id with the same title.
        Realm.getDefaultInstance().use { realm ->
            assertEquals("Un paseo", realm.where(HomeLessonModel::class.java).equalTo(HomeLessonModel.KEY, lesson.id).findFirst()!!.title)
        }
        // A dialog is left showing once the import is done.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }
}
