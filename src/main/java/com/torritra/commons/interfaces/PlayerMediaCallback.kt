package com.torritra.commons.interfaces

/**
 * The playback position arrives as a Long in milliseconds, alongside the ready flag and state.
 */
interface PlayerMediaCallback {
    fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int, position: Long)
}
