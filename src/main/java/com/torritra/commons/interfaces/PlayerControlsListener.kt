/*
 * Callbacks a player's controls fire: seeking to a position, button presses, and closing.
 */
package com.torritra.commons.interfaces

interface PlayerControlsListener {
    fun onSeek(position: Int)
    fun playPauseClicked()
    fun rewindClicked()
    fun loopClicked()
    fun randomTrackClicked()
    fun nextTrackClicked()
    fun playbackSpeedClicked()
    fun onClose()
}
