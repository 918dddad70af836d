/*
 * Declares one callback that is passed the selected level as an integer.
 */
package com.torritra.home.content.interfaces

interface OnLevelSelectedListener {
    fun onGettingStartedLevelSelected(level: Int)
}
