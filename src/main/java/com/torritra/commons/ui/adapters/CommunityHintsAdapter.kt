/*
 * Shows a fixed list of hints, each with its locale image, text and popularity, and passes the
 * tapped hint to the click listener. The list comes in through the constructor and is only read,
 * so the row count stays the list's size.
 */
package com.torritra.commons.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torritra.R
import com.torritra.commons.persistent.model.HintModel
import com.torritra.util.ViewsUtils

import de.hdodenhof.circleimageview.CircleImageView

class CommunityHintsAdapter(private val hints: List<HintModel>) : RecyclerView.Adapter<CommunityHintsAdapter.ViewHolder>() {
    private var listener: OnHintClickedListener? = null

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItem(hints[position])

        // The hint is looked up by the holder's position at click time rather than the bound
        // position, so a recycled holder reports the hint it currently shows.
        holder.itemView.setOnClickListener { listener!!.onHintClicked(hints[holder.adapterPosition]) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_hint_blue_dialog, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = hints.size

    fun setOnHintClickedListener(onHintClickedListener: OnHintClickedListener) {
        this.listener = onHintClickedListener
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivLocale: CircleImageView = itemView.findViewById(R.id.locale_hint)
        private val tvHint: TextView = itemView.findViewById(R.id.hint)
        private val tvHintPopularity: TextView = itemView.findViewById(R.id.tv_hint_popularity)

        fun bindItem(hintModel: HintModel) {
            ViewsUtils.setLocaleImage(ivLocale, hintModel.locale)
            tvHint.text = hintModel.text
            // Popularity is shown in its plain toString form, with no formatting.
            tvHintPopularity.text = hintModel.popularity.toString()
        }
    }

    interface OnHintClickedListener {
        fun onHintClicked(hintModel: HintModel)
    }
}
