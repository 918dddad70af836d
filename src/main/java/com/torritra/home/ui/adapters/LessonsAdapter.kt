/*
 * The adapter keeps its own copy of the lessons and binds each one into a holder, building the
 * details line from title, duration, new words and state. Click and playlist listeners are set
 * after construction and read at tap time. updateLessons, updateLesson and moveLesson change the
 * list and send the matching notify call, so RecyclerView redraws only what changed.
 */
package com.torritra.home.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torritra.R
import com.torritra.commons.interfaces.BaseItemClickListener
import com.torritra.commons.persistent.model.HomeLessonModel
import com.torritra.home.content.helpers.CollectionsClickedData
import com.torritra.home.content.interfaces.PlaylistProtocol
import java.util.Collections
import java.util.Locale

/**
 * A course's (or the playlist's) lessons: title, length, new words and state, with a button that
 * adds the lesson to the playlist or removes it. A click hands a CollectionsClickedData to the
 * item click listener.
 */
class LessonsAdapter(
    private val context: Context,
    lessons: List<HomeLessonModel>,
    private val type: Int,
    private val showCourseTitle: Boolean,
    private val showPlaylistButton: Boolean
) : RecyclerView.Adapter<LessonsAdapter.LessonHolder>() {

    /** Asks for a lesson's read/listen times to be updated. */
    interface LessonTimesListenerProtocol {
        fun onUpdateStats(lessonId: Int, time: Int, words: Int)
    }

    /**
     * A copy of the constructor's list, so later changes to the caller's list do not reach the
     * adapter. The list is public, so any edit made through it needs a notify call.
     */
    val lessons: MutableList<HomeLessonModel> = ArrayList(lessons)
    private var itemClickListener: BaseItemClickListener<Any>? = null
    private var playlistProtocol: PlaylistProtocol? = null
    private var lessonTimesListener: LessonTimesListenerProtocol? = null

    fun setItemClickListener(listener: BaseItemClickListener<Any>?) {
        itemClickListener = listener
    }

    fun setPlaylistProtocolListener(listener: PlaylistProtocol?) {
        playlistProtocol = listener
    }

    fun setLessonTimesListenerProtocol(listener: LessonTimesListenerProtocol?) {
        lessonTimesListener = listener
    }

    /**
     * Replaces every lesson and redraws the whole list, since any position may have changed.
     */
    fun updateLessons(newLessons: List<HomeLessonModel>) {
        lessons.clear()
        lessons.addAll(newLessons)
        notifyDataSetChanged()
    }

    fun updateLesson(lessonId: Int, lesson: HomeLessonModel) {
        // Matched by contentId. Only the first match is replaced, and an unknown id changes
        // nothing.
        val index = lessons.indexOfFirst { it.contentId == lessonId }
        if (index >= 0) {
            lessons[index] = lesson
            notifyItemChanged(index)
        }
    }

    /** Moves a lesson in the list (drag to reorder). */
    fun moveLesson(from: Int, to: Int) {
        // Out-of-range positions are ignored.
        if (from !in lessons.indices || to !in lessons.indices) return
        // swap exchanges only the two positions, which matches notifyItemMoved when they are
        // neighbours, as in step-by-step drag callbacks. For example, moving 1 to 2 turns [A, B,
        // C] into [A, C, B].
        Collections.swap(lessons, from, to)
        notifyItemMoved(from, to)
    }

    override fun getItemCount() = lessons.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        LessonHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_lesson, parent, false))

    override fun onBindViewHolder(holder: LessonHolder, position: Int) {
        val lesson = lessons[position]
        holder.title.text = lesson.title
        // Duration is taken as seconds: 125 gives 2 and 5, shown as 2:05.
        val minutes = lesson.duration / 60
        val seconds = lesson.duration % 60
        val parts = arrayListOf<String>()
        // The course title leads only when showCourseTitle is on and the title is non-empty,
        // giving the order: title, time, new words, state.
        if (showCourseTitle && !lesson.collectionTitle.isNullOrEmpty()) parts += lesson.collectionTitle!!
        parts += String.format(Locale.getDefault(), "%d:%02d", minutes, seconds)
        parts += context.getString(R.string.library_new_words_count, lesson.newWordsCount)
        // Completed wins over opened; a lesson that is neither gets no state part.
        if (lesson.isCompleted) parts += context.getString(R.string.search_completed)
        else if (lesson.isOpened) parts += context.getString(R.string.search_opened)
        holder.details.text = parts.joinToString(" · ")

        // Every bind resets the button's visibility, icon, label and listener, since a recycled
        // holder keeps whatever the previous lesson set. GONE leaves no space.
        holder.playlistButton.visibility = if (showPlaylistButton) View.VISIBLE else View.GONE
        holder.playlistButton.isSelected = lesson.isFavorite
        holder.playlistButton.setImageResource(if (lesson.isFavorite) R.drawable.ic_check else R.drawable.ic_add)
        holder.playlistButton.contentDescription = context.getString(
            if (lesson.isFavorite) R.string.library_playlist_remove else R.string.library_playlist_add
        )
        // The listener reads isFavorite from this bind's lesson at tap time. The adapter never
        // flips it, so the icon changes only after the list is updated.
        holder.playlistButton.setOnClickListener {
            if (lesson.isFavorite) playlistProtocol?.onPlaylistRemove(lesson.contentId)
            else playlistProtocol?.onPlaylistAdd(lesson.contentId)
        }
        holder.itemView.setOnClickListener {
            // A new data object on each click, holding the bound lesson's ids and course title.
            val data = CollectionsClickedData().apply {
                lessonId = lesson.contentId
                collectionId = lesson.collectionId
                collectionTitle = lesson.collectionTitle
            }
            itemClickListener?.onItemClick(data)
        }
    }

    /**
     * Views are looked up once per holder instead of on every bind.
     */
    class LessonHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tv_lesson_title)
        val details: TextView = view.findViewById(R.id.tv_lesson_details)
        val playlistButton: ImageView = view.findViewById(R.id.iv_playlist)
    }
}
