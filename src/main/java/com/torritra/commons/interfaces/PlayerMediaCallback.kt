package com.torritra.commons.interfaces

/**
 * The play index arrives as a Long, alongside the ready flag and state.
 */
interface PlayerMediaCallback {
    fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int, playIndex: Long)
}
