/*
 * Draws a list of Row values in two layouts, headers and ordinary rows, chosen per position by
 * each row's header flag. Callers replace the whole list through rows, which redraws everything.
 * Views that a layout lacks are skipped, so one binding serves both layouts.
 */
package com.torritra.home.ui.fragments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torritra.R
import com.torritra.util.ViewsUtils

/**
 * The plain lists of Home's drawer and tabs: section headers and rows with a title, an optional
 * subtitle, an optional language flag and a check mark for the current choice.
 */
class HomeRowsAdapter : RecyclerView.Adapter<HomeRowsAdapter.ViewHolder>() {

    /**
     * Only title is required. A row without onClick cannot be clicked.
     */
    class Row(
        val title: String,
        val subtitle: String? = null,
        val flag: String? = null,
        val checked: Boolean = false,
        val header: Boolean = false,
        val onClick: (() -> Unit)? = null
    )

    /**
     * Every assignment redraws the whole list without diffing, so callers build the new list
     * completely and then assign it once.
     */
    var rows: List<Row> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * The view type comes from the row itself, so headers can sit at any position.
     */
    override fun getItemViewType(position: Int): Int = if (rows[position].header) TYPE_HEADER else TYPE_ROW

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layout = if (viewType == TYPE_HEADER) R.layout.list_item_home_header else R.layout.list_item_home_row
        return ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val row = rows[position]
        holder.title.text = row.title
        // A null or empty subtitle hides its view, so rows without one leave no blank line.
        holder.subtitle?.let {
            it.text = row.subtitle
            it.visibility = if (row.subtitle.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        holder.flag?.let {
            // The flag view is hidden when the row has no code.
            it.visibility = if (row.flag == null) View.GONE else View.VISIBLE
            ViewsUtils.setLocaleImage(it, row.flag)
        }
        holder.selected?.visibility = if (row.checked) View.VISIBLE else View.GONE
        val onClick = row.onClick
        // Holders are reused, so the listener and clickability are set on every bind. This clears
        // whatever the row shown there before had left.
        holder.itemView.setOnClickListener(if (onClick == null) null else View.OnClickListener { onClick() })
        holder.itemView.isClickable = onClick != null
    }

    override fun getItemCount(): Int = rows.size

    /**
     * Only the title view is looked up as required. The others are nullable and may be missing
     * from a layout.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.tv_title)
        val subtitle: TextView? = itemView.findViewById(R.id.tv_subtitle)
        val flag: ImageView? = itemView.findViewById(R.id.iv_flag)
        val selected: ImageView? = itemView.findViewById(R.id.iv_selected)
    }

    companion object {
        private const val TYPE_ROW = 0
        private const val TYPE_HEADER = 1
    }
}
