/*
 * Shows the user's active dictionaries from a Realm managed list and lets the user add, remove and
 * reorder them. Automatic updates are turned off in the base constructor. So each edit method
 * changes the managed list inside its own write transaction, sends the matching notify call
 * itself, then reports the change by dictionary id to the editing listener if one is set.
 * onItemMove and onItemDismiss come from ItemTouchHelperAdapter, and the row's remove button also
 * goes through onItemDismiss. Dragging is started from the row's handle through the drag listener.
 * The click, drag and editing listeners are supplied through the setters after construction.
 */
package com.torritra.commons.ui.adapters

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.MotionEventCompat
import androidx.recyclerview.widget.RecyclerView

import com.torritra.R
import com.torritra.commons.interfaces.BaseItemClickListener
import com.torritra.commons.interfaces.ItemTouchHelperAdapter
import com.torritra.commons.interfaces.OnStartDragListener
import com.torritra.commons.persistent.model.DictionaryModel
import com.torritra.util.ViewsUtils

import java.util.ArrayList
import java.util.Collections

import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmRecyclerViewAdapter

/**
 * The false flag passed to RealmRecyclerViewAdapter turns off its automatic change listening,
 * which is why every edit below calls a notifyItem method by hand; stable ids are off as well,
 * matching getItemId.
 */
class ActiveDictionariesAdapter(dictionaryModels: RealmList<DictionaryModel>) :
        RealmRecyclerViewAdapter<DictionaryModel, ActiveDictionariesAdapter.ViewHolder>(dictionaryModels, false), ItemTouchHelperAdapter {

    private var clickListener: BaseItemClickListener<DictionaryModel>? = null
    private var editingListener: OnDictionaryEditingListener? = null
    private var startDragListener: OnStartDragListener? = null

    init {
        this.setHasStableIds(false)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItem(getItem(position)!!)
        // The handle starts a drag on the first touch-down instead of waiting for a long press,
        // and the listener returns false so the event is not consumed.
        holder.handleView.setOnTouchListener(View.OnTouchListener { _, event ->
            if (MotionEventCompat.getActionMasked(event) ==
                    MotionEvent.ACTION_DOWN) {
                startDragListener!!.onStartDrag(holder)
            }
            false
        })

        holder.removeView.setOnClickListener(View.OnClickListener {
            // The position is read when the click happens, not captured at bind time, because rows
            // shift after moves and removals; NO_POSITION means the holder has no current row, and
            // the tap is then ignored.
            val pos = holder.adapterPosition
            if (pos != RecyclerView.NO_POSITION)
                this.onItemDismiss(pos)
        })

        holder.itemView.setOnClickListener(View.OnClickListener {
            val pos = holder.adapterPosition
            // The extra itemCount bound also drops clicks on a row whose item is no longer in the
            // list.
            if (pos == RecyclerView.NO_POSITION || pos >= itemCount)
                return@OnClickListener
            val item = getItem(pos)
            clickListener!!.onItemClick(item!!)
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_dictionary_active, parent, false)
        return ViewHolder(view)
    }

    override fun getItemId(position: Int): Long = RecyclerView.NO_ID

    fun addDictionary(dictionaryModel: DictionaryModel) {
        val dictionaryId = dictionaryModel.id
        // When the adapter has no list, nothing is added and no listener is told.
        data?.let { d ->
            // the managed list is changed inside a transaction of the shared instance
            Realm.getDefaultInstance().use { realm ->
                realm.beginTransaction()
                d.add(dictionaryModel)
                realm.commitTransaction()
            }
            // After the append the new item is last: with 4 items before, the size becomes 5 and
            // index 4 is announced.
            notifyItemInserted(d.size - 1)
            editingListener?.onAdd(dictionaryId)
        }
    }

    override fun onItemDismiss(position: Int) {
        data?.let { d ->
            if (position < 0 || position >= d.size) return
            // The id is read before removeAt, since afterwards that position holds the next
            // dictionary or lies past the end.
            val dictionaryId = d[position].id
            Realm.getDefaultInstance().use { realm ->
                realm.beginTransaction()
                d.removeAt(position)
                realm.commitTransaction()
            }
            notifyItemRemoved(position)
            editingListener?.onDelete(dictionaryId)
        }
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        data?.let { d ->
            Realm.getDefaultInstance().use { realm ->
                realm.beginTransaction()
                // Adjacent swaps carry the item one step at a time: moving from 1 to 3 swaps (1,2)
                // then (2,3), so the item lands at 3 and the old items at 2 and 3 move up one;
                // moving from 3 to 1 swaps (3,2) then (2,1). Equal positions swap nothing.
                if (fromPosition < toPosition) {
                    for (i in fromPosition until toPosition) {
                        Collections.swap(d, i, i + 1)
                    }
                } else if (fromPosition >= toPosition + 1) {
                    for (i in fromPosition downTo toPosition + 1) {
                        Collections.swap(d, i, i - 1)
                    }
                }
                realm.commitTransaction()
            }
            notifyItemMoved(fromPosition, toPosition)
            // The listener gets the ids of the whole list in its new order, not just the two
            // positions.
            val newList = ArrayList<Int>()
            for (model in d) {
                newList.add(model.id)
            }
            editingListener?.onOrder(newList)
        }
        // Returns true even when there is no list to move in.
        return true
    }

    fun setOnClickDictionaryListener(listener: BaseItemClickListener<DictionaryModel>) {
        this.clickListener = listener
    }

    fun setOnDictionaryEditingListener(dictionaryEditingListener: OnDictionaryEditingListener) {
        this.editingListener = dictionaryEditingListener
    }

    fun setOnStartDragListener(listener: OnStartDragListener) {
        this.startDragListener = listener
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * All four views are looked up once per holder, so binding only sets their contents.
         */
        private val dictionaryTitle: TextView = itemView.findViewById(R.id.text_search_dictionary)
        private val dictionaryLocale: ImageView = itemView.findViewById(R.id.locale_search_dictionary)
        val handleView: View = itemView.findViewById(R.id.view_handle)
        val removeView: View = itemView.findViewById(R.id.view_remove)

        fun bindItem(dictionaryModel: DictionaryModel) {
            @Suppress("DEPRECATION")
            dictionaryTitle.text = dictionaryModel.dictionaryTitleWithoutPopup
            ViewsUtils.setLocaleImage(dictionaryLocale, dictionaryModel.languageTo)
        }
    }

    interface OnDictionaryEditingListener {
        fun onAdd(dictionaryId: Int)
        fun onDelete(dictionaryId: Int)
        fun onOrder(ids: ArrayList<Int>)
    }
}
