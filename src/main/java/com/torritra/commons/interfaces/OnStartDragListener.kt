package com.torritra.commons.interfaces

import androidx.recyclerview.widget.RecyclerView

/**
 * Lets a view holder start a drag itself, for example from a handle, rather than only on long
 * press.
 */
interface OnStartDragListener {
    /**
     * Called when a view is requesting a start of a drag.
     *
     * @param viewHolder The holder of the view to drag.
     */
    fun onStartDrag(viewHolder: RecyclerView.ViewHolder)
}
