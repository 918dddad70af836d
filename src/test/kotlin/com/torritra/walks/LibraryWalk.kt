package com.torritra.walks

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torritra.R
import com.torritra.Screens
import com.torritra.home.ui.CoursePlaylistActivity
import com.torritra.home.ui.LessonPreviewActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The library walk: Home's library tab with its shelves, the second shelf's courses; the Courses
 * section, the first course; adds its first
 * lesson to the playlist; then the course's playlist and the preview of a page (written here) that
 * is imported as a lesson. Nothing in the app starts these last two screens, so they are opened by
 * their intents.
 */
object LibraryWalk {
    fun walk(home: Activity, show: (Activity) -> Unit) {
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation_view).selectedItemId = R.id.menu_navigation_library
        // Waits until the sections list has loaded.
        Screens.settleUntil { home.findViewById<RecyclerView>(R.id.rv_sections)?.adapter?.itemCount ?: 0 > 6 }
        show(home)
        Screens.tapItem(home, R.id.rv_sections, 8)
        val shelf = Screens.follow(home)
        Screens.settleUntil { shelf.findViewById<RecyclerView>(R.id.rv_collections)?.adapter?.itemCount ?: 0 > 0 }
        show(shelf)
        // Tapped on Home again: the shelf screen is left aside.
        Screens.tapItem(home, R.id.rv_sections, 2)
        val section = Screens.follow(home)
        Screens.settle(1500)
        show(section)
        Screens.tapItem(section, R.id.rv_collections, 0)
        val course = Screens.follow(section)
        Screens.settle(1500)
        show(course)
        val lessons = course.findViewById<RecyclerView>(R.id.lessons_view)
        // If the first row has no view holder yet, the chain yields null and nothing is clicked.
        lessons.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<View>(R.id.iv_playlist)?.performClick()
        Screens.settle(1500)
        println("-- added the first lesson to the playlist")
        show(course)
        val playlist = Robolectric.buildActivity(CoursePlaylistActivity::class.java,
            Intent().putExtra("title", "Primeros pasos").putExtra("collectionPk", 101)).setup().get()
        Screens.settle(500)
        show(playlist)
        // A local page written for the preview and passed as a file URI. It is deleted when the
        // JVM exits.
        val page = File.createTempFile("article", ".html").apply {
            writeText("<html><head><title>Un paseo</title></head><body><p>Hoy vamos al parque con mi hermano.</p></body></html>")
            deleteOnExit()
        }
        val preview = Robolectric.buildActivity(LessonPreviewActivity::class.java,
            Intent().putExtra("url", page.toURI().toString()).putExtra("collectionTitle", "Mis artículos")).setup().get()
        shadowOf(preview).clickMenuItem(R.id.item_import)
        // Waits until the import has set a lesson id.
        Screens.settleUntil { preview.importedLessonId != 0 }
        show(preview)
        // Prints the latest dialog's message, or nothing when there is no dialog.
        println("-- imported as lesson ${preview.importedLessonId}: " + (ShadowDialog.getLatestDialog()?.findViewById<android.widget.TextView>(android.R.id.message)?.text ?: ""))
    }
}
