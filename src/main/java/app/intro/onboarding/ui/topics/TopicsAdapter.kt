/*
 * Lists the intro_topics strings as checkable rows and keeps the user's choices in selectedTopics,
 * which other code can read. Each tap flips the topic in the set and updates that row's check
 * mark.
 */
package app.intro.onboarding.ui.topics

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import com.torritra.R

/**
 * The topics of the resource array intro_topics as checkable cells; a tap toggles the topic in
 * selectedTopics.
 */
class TopicsAdapter(context: Context) : RecyclerView.Adapter<TopicsAdapter.ViewHolder>() {

    private val topics: Array<String> = context.resources.getStringArray(R.array.intro_topics)

    /**
     * Holds topic strings, not positions, so equal strings in the array would toggle together.
     */
    val selectedTopics: MutableSet<String> = mutableSetOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_intro_topic, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val topic = topics[position]
        holder.topic.text = topic
        // The check state is taken from the set on each bind, because a recycled row still shows
        // the previous topic's mark.
        holder.topic.isChecked = topic in selectedTopics
        holder.itemView.setOnClickListener {
            // remove returns false when the topic was absent, so this one line unchecks a chosen
            // topic or else adds it.
            if (!selectedTopics.remove(topic)) selectedTopics.add(topic)
            holder.topic.isChecked = topic in selectedTopics
        }
    }

    override fun getItemCount(): Int = topics.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val topic: CheckedTextView = itemView.findViewById(R.id.tv_topic)!!
    }
}
