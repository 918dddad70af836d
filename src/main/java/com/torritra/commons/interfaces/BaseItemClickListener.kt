/*
 * Click callback; `in T` lets a listener for a supertype receive subtype items.
 */
package com.torritra.commons.interfaces

interface BaseItemClickListener<in T> {
    fun onItemClick(item: T)
}
