/*
 * Shows one plain text row per tag the card can still take. The list is built once, at
 * construction, so later changes to the lists passed in do not show. A tap passes the row's tag to
 * the listener set through setBaseItemClickListener.
 */
package com.torritra.commons.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torritra.commons.interfaces.BaseItemClickListener

/**
 * The tags a card can take, one a row; the tags in selectedTags are left out. A tap hands the tag
 * to the click listener.
 */
class TagsAdapter(
    tags: MutableList<String?>,
    selectedTags: List<String?>,
    private val selectedPosition: Int
) : RecyclerView.Adapter<TagsAdapter.TagViewHolder>() {

    /**
     * Nulls are dropped and the selected ones removed: tags [a, null, b, c] with selectedTags [b]
     * give [a, c].
     */
    private val tags: List<String> = tags.filterNotNull().filter { it !in selectedTags }
    private var baseItemClickListener: BaseItemClickListener<String>? = null

    class TagViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    fun setBaseItemClickListener(listener: BaseItemClickListener<String>) {
        baseItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder =
        TagViewHolder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false) as TextView)

    override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
        val tag = tags[position]
        holder.textView.text = tag
        // The listener is read at tap time, so one set after binding still receives the tap.
        holder.textView.setOnClickListener { baseItemClickListener?.onItemClick(tag) }
    }

    override fun getItemCount(): Int = tags.size
}
