/*
 * Shows the user's playlist for the stored user language. It is read from Realm on every resume
 * and filter change, then narrowed by course (collectionPk) and by type. One LessonsAdapter is
 * built on the first show and updated with new lists after that. Its remove button deletes the
 * favourite, queues the server job and tells the player. Drags reorder the adapter live, and when
 * the drag ends saveOrder stores the new order, queues it for the server and sends the reordered
 * audio list to the player. Each playlist read refreshes language, which removal and saving need.
 */
package app.home.ui.common.playlist

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torritra.R
import com.torritra.lesson.ui.LessonActivity
import com.torritra.TorriTraApplication
import com.torritra.commons.controllers.PlayerContentController
import com.torritra.commons.events.EventsPlayer
import com.torritra.commons.interfaces.BaseItemClickListener
import com.torritra.commons.network.jobs.LessonDeleteFavoriteJob
import com.torritra.commons.network.jobs.LessonPlaylistOrderJob
import com.torritra.commons.persistent.DataRepositoryManager
import com.torritra.commons.persistent.model.HomeLessonModel
import com.torritra.commons.persistent.repositories.base.RepositoryResult
import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback
import com.torritra.home.content.helpers.CollectionsClickedData
import com.torritra.home.content.interfaces.PlaylistProtocol
import com.torritra.home.ui.adapters.LessonsAdapter
import com.torritra.util.RealmUtils
import io.realm.Realm
import org.greenrobot.eventbus.EventBus

/**
 * The user's playlist for the language studied (argument collectionPk, when not 0, keeps only that
 * course's lessons), filtered to all, completed or opened lessons. Lessons are dragged to reorder
 * the playlist (LessonPlaylistOrderJob) and removed with their button.
 */
class CoursePlaylistFragment : Fragment() {

    /**
     * These values match the choice index handled by CollectionTypeClickListener: 0 all, 1
     * completed, 2 opened.
     */
    companion object {
        const val TYPE_ALL = 0
        const val TYPE_COMPLETED = 1
        const val TYPE_OPENED = 2
    }

    private var collectionPk = 0
    private var collectionType = TYPE_ALL
    /**
     * Set each time playlistLessons runs, so it is null until the first showLessons; removal and
     * saving do nothing while it is null.
     */
    private var language: String? = null
    private var adapter: LessonsAdapter? = null
    private var list: RecyclerView? = null
    private var emptyView: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 0, the default, keeps lessons of every course.
        collectionPk = arguments?.getInt("collectionPk", 0) ?: 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_course_playlist, container, false)
        list = view.findViewById(R.id.rv_playlist)
        emptyView = view.findViewById(R.id.tv_empty)
        list!!.layoutManager = LinearLayoutManager(context)
        // Only up and down drags are handled; the callback passes 0 swipe directions, so rows
        // cannot be swiped away.
        ItemTouchHelper(ReorderCallback()).attachToRecyclerView(list)
        return view
    }

    override fun onResume() {
        super.onResume()
        showLessons()
    }

    /**
     * Any value other than TYPE_COMPLETED or TYPE_OPENED shows all lessons.
     */
    fun setCollectionType(type: Int) {
        collectionType = type
        showLessons()
    }

    /** The shown lessons that have audio, as the player takes them (the playlist's player bar plays these). */
    fun audioSources(): ArrayList<PlayerContentController.PlayerContentItem> =
        ArrayList(adapter?.lessons.orEmpty().filter { !(it.audio ?: it.externalAudio).isNullOrEmpty() }.map { lesson ->
            PlayerContentController.PlayerContentItem().apply {
                // The lesson's own audio is preferred over externalAudio; lessons with neither
                // were already dropped by the filter.
                lessonId = lesson.contentId; lessonTitle = lesson.title; duration = lesson.duration; audio = lesson.audio ?: lesson.externalAudio
            }
        })

    /**
     * Reads the user and the playlist within one Realm instance, updating language as a side
     * effect.
     */
    private fun playlistLessons(): List<HomeLessonModel> = Realm.getDefaultInstance().use { realm ->
        language = RealmUtils.fetchUser(realm)?.language
        RealmUtils.fetchPlaylist(realm, language)?.results?.toList().orEmpty()
    }

    private fun showLessons() {
        val context = context ?: return
        // First keeps the chosen course, then the chosen type.
        val lessons = playlistLessons()
            .filter { collectionPk == 0 || it.collectionId == collectionPk }
            .filter {
                when (collectionType) {
                    TYPE_COMPLETED -> it.isCompleted
                    // Opened means opened but not completed, so a completed lesson shows under
                    // completed and all, never under opened.
                    TYPE_OPENED -> it.isOpened && !it.isCompleted
                    else -> true
                }
            }
        val current = adapter
        // The adapter is built once; later calls pass the new list through updateLessons.
        if (current == null) {
            adapter = LessonsAdapter(context, lessons, 8, true, true).also {
                it.setItemClickListener(object : BaseItemClickListener<Any> {
                    override fun onItemClick(item: Any) = openLesson(item as CollectionsClickedData)
                })
                it.setPlaylistProtocolListener(object : PlaylistProtocol {
                    // Adding from this screen is ignored.
                    override fun onPlaylistAdd(id: Int) {}
                    override fun onPlaylistRemove(id: Int) = removeLesson(id)
                })
            }
            list?.adapter = adapter
        } else {
            current.updateLessons(lessons)
        }
        // Follows the filtered list, so a type with no lessons shows the empty view.
        emptyView?.visibility = if (lessons.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun openLesson(data: CollectionsClickedData) {
        val context = context ?: return
        val intent = Intent(context, LessonActivity::class.java)
            .putExtra("lessonId", data.lessonId)
            .putExtra("courseId", data.collectionId)
            .putExtra("courseTitle", data.collectionTitle)
            .putExtra("sourceId", "Playlist")
        startActivity(intent)
    }

    private fun removeLesson(lessonId: Int) {
        // Without a known language nothing is removed.
        val language = language ?: return
        DataRepositoryManager.getInstance().lessonRemoveFavorite(lessonId, object : RepositoryResultCallback<RepositoryResult> {
            override fun onSuccess(result: RepositoryResult) {
                // The server job is queued only after the local removal succeeds; onError leaves
                // the list as it is.
                TorriTraApplication.instance.jobManager.addJobInBackground(LessonDeleteFavoriteJob(lessonId, language))
                // The player is told which lesson's track was removed.
                EventBus.getDefault().post(EventsPlayer.OnTrackDeleted().also { it.lessonId = lessonId })
                // The callback can arrive after the fragment is detached; the list is redrawn only
                // while attached.
                if (isAdded) showLessons()
            }

            override fun onError() {}
        })
    }

    /** Stores the dragged order locally and queues it for the server. */
    private fun saveOrder() {
        val language = language ?: return
        // The ids in the order the drag left the adapter.
        val shown = adapter?.lessons?.map { it.contentId } ?: return
        val order = Realm.getDefaultInstance().use { realm ->
            val playlist = RealmUtils.fetchPlaylist(realm, language) ?: return
            val results = playlist.results ?: return
            // Lessons hidden by the filter keep their places; the shown ones take the new order.
            val all = results.toList()
            val shownSet = shown.toSet()
            // Shown ids are turned back into the stored lesson objects, in their new order.
            val shownQueue = ArrayDeque(shown.mapNotNull { id -> all.firstOrNull { it.contentId == id } })
            val reordered = all.map { if (it.contentId in shownSet) shownQueue.removeFirst() else it }
            realm.beginTransaction()
            // Clearing and refilling happen in one transaction, so the stored list changes in a
            // single commit.
            results.clear()
            results.addAll(reordered)
            realm.commitTransaction()
            reordered.map { it.contentId }
        }
        // The server gets the full order, including lessons hidden by the filter.
        TorriTraApplication.instance.jobManager.addJobInBackground(LessonPlaylistOrderJob(order, language))
        // The player gets only the shown lessons that have audio, in their new order.
        EventBus.getDefault().post(EventsPlayer.OnOrderTracks().also { it.tracks = audioSources() })
    }

    private inner class ReorderCallback : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
        /**
         * Set by any move during a drag, so clearView saves only after a drag that moved a row.
         */
        private var moved = false

        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            // Moves the row in the adapter at once; storing waits until the drag ends.
            adapter?.moveLesson(viewHolder.bindingAdapterPosition, target.bindingAdapterPosition)
            moved = true
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

        /**
         * clearView runs once the drag and its settle animation end, so the order is saved once
         * per drag, not on every step.
         */
        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            if (moved) {
                moved = false
                saveOrder()
            }
        }
    }
}
