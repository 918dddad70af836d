/*
 * Builds the My lessons list from two stored lists of the current language: the recent lessons
 * under a continue header, then the playlist under its own header. A section is left out when its
 * list is empty, and the empty text shows only when both are. loadLessons reads only the store.
 * fetchRecentLessons asks the server and passes loadLessons to StoredListCallback, so the list can
 * be redrawn after the answer. Events are heard between onStart and onStop.
 */
package com.torritra.home.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torritra.R
import com.torritra.lesson.ui.LessonActivity
import com.torritra.commons.events.EventsLanguage
import com.torritra.commons.events.EventsUI
import com.torritra.commons.network.RestClient
import com.torritra.commons.network.api.LessonService
import com.torritra.commons.persistent.model.RecentLessonsModel
import com.torritra.home.ui.StoredListCallback
import com.torritra.util.RealmUtils
import com.torritra.util.TorriTraUtils
import io.realm.Realm
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Home's My lessons tab: where the user stands in the current language — the lessons they were
 * reading (continue studying) and their playlist, as stored locally. A lesson opens the reader
 * (LessonActivity with lessonId, courseId, courseTitle, sourceId). On start and when the language
 * changes it lists them again and asks the server for the recent lessons; with neither list, it
 * says to look in the Library.
 */
class StateFragment : Fragment() {

    private val adapter = HomeRowsAdapter()
    /**
     * Holds the empty view only between onCreateView and onDestroyView and is null otherwise, so a
     * late loadLessons never touches a destroyed view.
     */
    private var emptyView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_home_my_lessons, container, false)
        val list = view.findViewById<RecyclerView>(R.id.rv_lessons)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        emptyView = view.findViewById(R.id.tv_empty)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        emptyView = null
    }

    override fun onStart() {
        super.onStart()
        TorriTraUtils.registerForEvents(this)
        loadLessons()
        fetchRecentLessons()
    }

    override fun onResume() {
        super.onResume()
        // My lessons shows the stats header expanded.
        val changed = EventsUI.OnHomeFragmentChanged()
        changed.isLibrary = false
        changed.isExpand = true
        changed.title = getString(R.string.home_my_lessons_title)
        EventBus.getDefault().post(changed)
    }

    override fun onStop() {
        super.onStop()
        TorriTraUtils.unregisterForEvents(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLanguageUpdated(event: EventsLanguage.OnLanguageUpdated) {
        loadLessons()
        fetchRecentLessons()
    }

    private fun fetchRecentLessons() {
        // With no stored user or no language, no request is made. The captured language tags the
        // stored answer with the language that was asked for, even if the user switches while the
        // request runs.
        val language = Realm.getDefaultInstance().use { RealmUtils.fetchUser(it)?.language } ?: return
        RestClient.getInstance().retrofit.create(LessonService::class.java).getRecentLessons(language)
            .enqueue(StoredListCallback<RecentLessonsModel>({ it.language = language }) { loadLessons() })
    }

    private fun loadLessons() {
        // The answer can come after the fragment is detached, when getString would fail.
        if (!isAdded) return
        val rows = ArrayList<HomeRowsAdapter.Row>()
        Realm.getDefaultInstance().use { realm ->
            val language = RealmUtils.fetchUser(realm)?.language
            val recent = RealmUtils.fetchRecentLessons(realm, language)?.results.orEmpty()
            if (recent.isNotEmpty()) {
                rows += HomeRowsAdapter.Row(title = getString(R.string.home_my_lessons_continue), header = true)
                for (lesson in recent) {
                    // Ids and the course title are copied into locals, so each click lambda holds
                    // only plain values read while the Realm instance was open.
                    val lessonId = lesson.contentId
                    val courseId = lesson.collectionId
                    val courseTitle = lesson.collectionTitle
                    // The subtitle is the course title, if there is one, joined by " · " to the
                    // progress text. toInt drops the fraction, so 42.7 percent is formatted as 42.
                    rows += HomeRowsAdapter.Row(
                        title = lesson.title ?: "",
                        subtitle = listOfNotNull(courseTitle,
                            getString(R.string.home_lesson_progress, lesson.percentCompleted.toInt())).joinToString(" · "),
                        onClick = { openLesson(lessonId, courseId, courseTitle) })
                }
            }
            // Playlist rows show only the course title, with no progress.
            val playlist = RealmUtils.fetchPlaylist(realm, language)?.results.orEmpty()
            if (playlist.isNotEmpty()) {
                rows += HomeRowsAdapter.Row(title = getString(R.string.home_my_lessons_playlist), header = true)
                for (lesson in playlist) {
                    val lessonId = lesson.contentId
                    val courseId = lesson.collectionId
                    val courseTitle = lesson.collectionTitle
                    rows += HomeRowsAdapter.Row(title = lesson.title ?: "", subtitle = courseTitle,
                        onClick = { openLesson(lessonId, courseId, courseTitle) })
                }
            }
        }
        adapter.rows = rows
        // The empty message shows only when neither section produced a row.
        emptyView?.visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * sourceId is always "My lessons" here, and LessonActivity passes it into its tracking data.
     */
    private fun openLesson(lessonId: Int, courseId: Int, courseTitle: String?) {
        val context = context ?: return
        val intent = Intent(context, LessonActivity::class.java)
        intent.putExtra("lessonId", lessonId)
        intent.putExtra("courseId", courseId)
        intent.putExtra("courseTitle", courseTitle)
        intent.putExtra("sourceId", "My lessons")
        startActivity(intent)
    }
}
