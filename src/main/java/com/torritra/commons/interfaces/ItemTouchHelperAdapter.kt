/*
 * Callbacks for an item moved between two positions or dismissed at one.
 */
package com.torritra.commons.interfaces

interface ItemTouchHelperAdapter {
    fun onItemMove(fromPosition: Int, toPosition: Int): Boolean

    fun onItemDismiss(position: Int)
}
