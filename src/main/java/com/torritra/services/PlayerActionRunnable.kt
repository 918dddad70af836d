/*
 * Runnable posted to a Handler that either pauses the service's player or runs its next progress
 * update, chosen by the type constant.
 */
package com.torritra.services

class PlayerActionRunnable(private val playerService: PlayerService, private val type: Int) : Runnable {
    override fun run() {
        when (type) {
            RUNNABLE_TYPE_PAUSE -> {
                playerService.player?.pause()
            }

            RUNNABLE_TYPE_PROGRESS -> {
                playerService.scheduleProgressUpdate()
            }
        }
    }

    companion object {
        const val RUNNABLE_TYPE_PAUSE = 0
        const val RUNNABLE_TYPE_PROGRESS = 1
    }
}
