/*
 * Nested player holders: most carry a lesson id, a position or nothing, and UpdateViewsState
 * bundles the whole playback view state into one object. All fields start at 0, false or null, so
 * an unset instance reports lessonId 0.
 */
package com.torritra.commons.events

import com.torritra.commons.controllers.PlayerContentController
import java.util.ArrayList

class EventsPlayer {
    class OnPlayPauseClicked {
        var audio: String? = null
        var lessonId: Int = 0
        var lessonTitle: String? = null
        var courseTitle: String? = null
    }

    class UpdateViewsState {
        var isPlaying: Boolean = false
        var isLoopActive: Boolean = false
        var isRandomActive: Boolean = false
        var playbackSpeed: String? = null
        var currentPosition: Int = 0
        var duration: Int = 0
        var bufferedPosition: Int = 0
        var whoPlaying: Int = 0
    }

    class StopPlayerServiceIfNotSameLesson {
        var lessonId: Int = 0
    }

    class OnNextClicked
    class OnTrackDeleted {
        var lessonId: Int = 0
    }

    class OnLoopClicked
    class OnSeek {
        var position: Int = 0
    }

    class OnTrackSelected {
        var lessonId: Int = 0
    }

    class OnPlaybackSpeedClicked
    class OnOrderTracks {
        /**
         * Null until assigned; holds PlayerContentController.PlayerContentItem entries in a
         * java.util.ArrayList.
         */
        var tracks: ArrayList<PlayerContentController.PlayerContentItem>? = null
    }

    class OnRewindClicked
    class OnRandomClicked
    class OnTrackEnded
    class StopPlayerService
}
