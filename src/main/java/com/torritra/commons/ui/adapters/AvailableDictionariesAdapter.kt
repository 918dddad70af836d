/*
 * Lists the dictionaries the user can pick from a Realm list and passes a tapped dictionary to the
 * click listener. Automatic updates are on in the base constructor, so the Realm adapter refreshes
 * its rows itself when the list changes. This class has no methods that edit the list.
 */
package com.torritra.commons.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torritra.R
import com.torritra.commons.persistent.model.DictionaryModel

import io.realm.RealmList
import io.realm.RealmRecyclerViewAdapter

class AvailableDictionariesAdapter(dictionaryModels: RealmList<DictionaryModel>) :
        RealmRecyclerViewAdapter<DictionaryModel, AvailableDictionariesAdapter.ViewHolder>(dictionaryModels, true) {

    private var listener: OnDictionaryClickListener? = null

    init {
        this.setHasStableIds(false)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItem(getItem(position)!!)

        holder.itemView.setOnClickListener(View.OnClickListener {
            // The position is read at click time, since rows can shift under automatic updates; a
            // tap while the holder has no position is ignored.
            val pos = holder.adapterPosition
            if (pos == RecyclerView.NO_POSITION)
                return@OnClickListener
            // getItem can return null, which is why the listener's parameter is nullable.
            listener!!.onDictionaryClicked(getItem(pos))
        })

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_available_dictionary, parent, false)
        return ViewHolder(view)
    }

    /**
     * No stable ids, in line with setHasStableIds(false) in init.
     */
    override fun getItemId(position: Int): Long = RecyclerView.NO_ID

    fun setOnDictionaryClickedListener(onDictionaryClickListener: OnDictionaryClickListener) {
        this.listener = onDictionaryClickListener
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvDictionaryTitle: TextView = itemView.findViewById(R.id.tv_dictionary_title)

        fun bindItem(dictionaryModel: DictionaryModel) {
            @Suppress("DEPRECATION")
            tvDictionaryTitle.text = dictionaryModel.dictionaryTitleWithoutPopup
        }
    }

    interface OnDictionaryClickListener {
        fun onDictionaryClicked(dictionaryModel: DictionaryModel?)
    }
}
