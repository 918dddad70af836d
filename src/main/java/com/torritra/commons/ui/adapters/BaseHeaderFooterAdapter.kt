/*
 * Base for adapters whose rows are a flat list of Item wrappers, each tagged as header, content or
 * footer. Each Item's tag becomes its row's view type, so subclasses receive one of the three
 * constants in onCreateViewHolder and build the matching holder. The items list must be assigned
 * before the RecyclerView asks for a count or type, or the lateinit read throws.
 */
package com.torritra.commons.ui.adapters

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.torritra.commons.interfaces.BaseItemClickListener

import java.util.ArrayList

abstract class BaseHeaderFooterAdapter<T> : RecyclerView.Adapter<BaseHeaderFooterAdapter.BaseViewHolder>() {

    lateinit var items: ArrayList<Item>

    override fun getItemViewType(i: Int): Int {
        return getItem(i).type
    }

    open fun getItem(i: Int): Item {
        return items[i]!!
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun isContent(i: Int): Boolean {
        return items[i]!!.type == VIEW_TYPE_CONTENT
    }

    fun isFooter(i: Int): Boolean {
        return items[i]!!.type == VIEW_TYPE_FOOTER
    }

    fun isHeader(i: Int): Boolean {
        return items[i]!!.type == VIEW_TYPE_HEADER
    }

    abstract fun setItemClickListener(listener: BaseItemClickListener<T>)

    abstract override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): BaseViewHolder

    abstract override fun onBindViewHolder(baseViewHolder: BaseViewHolder, i: Int)

    abstract class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * content is untyped, so a subclass has to cast it back to whatever it stored for that row
     * type.
     */
    open class Item {
        var type: Int = 0
        var content: Any? = null

        constructor(type: Int, content: Any?) {
            this.type = type
            this.content = content
        }
    }

    companion object {
        const val VIEW_TYPE_CONTENT = 0
        const val VIEW_TYPE_HEADER = 1
        const val VIEW_TYPE_FOOTER = 2
    }
}
