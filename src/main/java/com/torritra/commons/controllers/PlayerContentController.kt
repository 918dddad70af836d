/*
 * Keeps an ordered playlist of lesson audio items and one cursor, audioSourceTracker, that marks
 * the current item. Next, previous, random and specific selection all move this same cursor, so a
 * call to nextTrack after a random pick continues from that item's position. Random play walks a
 * shuffled list of indices, randomTracks, which is rebuilt whenever its size differs from the
 * playlist's size. Deleting and reordering adjust the cursor so that it keeps pointing at the same
 * lesson where possible and otherwise falls back to 0.
 */
package com.torritra.commons.controllers

class PlayerContentController(var audioSources: ArrayList<PlayerContentItem>) {
    /**
     * Index into audioSources of the current item, starting at 0, the first item.
     */
    private var audioSourceTracker = 0
    /**
     * A shuffled permutation of playlist indices, and randomAudioTracker is the position reached
     * within it.
     */
    private val randomTracks = ArrayList<Int>()
    private var randomAudioTracker = 0

    class PlayerContentItem {
        var lessonId = 0
        var lessonTitle: String? = null
        var duration = 0
        var audio: String? = null
    }

    fun currentTrack(): PlayerContentItem? {
        // An out-of-range cursor is reset to 0 here and null is returned, so the next call yields
        // the first item.
        return if (audioSources.size > 0 && audioSourceTracker < audioSources.size) audioSources[audioSourceTracker] else {
            audioSourceTracker = 0
            null
        }
    }

    fun deleteTrack(lessonId: Int) {
        if (audioSources.size > 0) {
            // The scan runs from the end and stops at the first hit, so only the last item with
            // this lessonId is removed.
            var idx = audioSources.size
            while (--idx >= 0) {
                if (audioSources[idx].lessonId == lessonId) {
                    audioSources.removeAt(idx)
                    // Removing an item before the current one shifts the index back, so the
                    // current track stays the same.
                    if (idx < audioSourceTracker) audioSourceTracker--
                    if (audioSourceTracker > audioSources.size - 1) {
                        audioSourceTracker = 0
                    }
                    break
                }
            }
        }
    }

    fun getTrack(lessonId: Int): PlayerContentItem? {
        if (audioSources.size > 0) {
            for (i in audioSources.indices) {
                if (lessonId == audioSources[i].lessonId) {
                    return audioSources[i]
                }
            }
        }
        return null
    }

    fun isCurrentPlayingTrackInCollection(lessonId: Int): Boolean {
        return audioSources.any { lessonId == it.lessonId }
    }

    /**
     * At the end of the list, wrap=false leaves the cursor unchanged and returns null, while
     * wrap=true returns the first item; with size 3 and the cursor at 2, wrapping moves it to 0.
     */
    fun nextTrack(wrap: Boolean): PlayerContentItem? {
        if (audioSources.size > 0) {
            val lastTrack = audioSourceTracker
            audioSourceTracker++
            if (audioSourceTracker > audioSources.size - 1) {
                if (!wrap) {
                    audioSourceTracker = lastTrack
                    return null
                }
                audioSourceTracker = 0
            }
            return audioSources[audioSourceTracker]
        }
        return null
    }

    fun orderTracks(playerContentItems: List<PlayerContentItem>) {
        // When the current playlist is empty, nothing changes, and the new list is not taken
        // either.
        if (audioSources.size > 0) {
            var currentlyPlayingLessonId = 0
            val lastIndex = audioSources.size - 1
            // This gives the same result as reading audioSources[audioSourceTracker]; if the
            // cursor is out of range, the id stays 0.
            for (i in 0..lastIndex) {
                if (i == audioSourceTracker) {
                    currentlyPlayingLessonId = audioSources[i].lessonId
                    break
                }
            }

            // If the playing lesson is not in the new list, the first track becomes the current
            // one.
            audioSources = ArrayList(playerContentItems)
            // The copy means later changes to playerContentItems do not reach the playlist, and an
            // empty new list sets the cursor to 0.
            val count = audioSources.size - 1
            for (j in 0..count) {
                if (currentlyPlayingLessonId == audioSources[j].lessonId) {
                    audioSourceTracker = j
                    return
                }
            }
            audioSourceTracker = 0
        }
    }

    /**
     * Mirrors nextTrack: stepping before the first item moves to the last index when wrap is set,
     * and otherwise keeps the cursor and returns null.
     */
    fun previousTrack(wrap: Boolean): PlayerContentItem? {
        if (audioSources.size > 0) {
            val lastTrack = audioSourceTracker
            audioSourceTracker--
            if (audioSourceTracker < 0) {
                if (wrap.not()) {
                    audioSourceTracker = lastTrack
                    return null
                }
                audioSourceTracker = audioSources.size - 1
            }
            return audioSources[audioSourceTracker]
        }
        return null
    }

    fun randomTrack(): PlayerContentItem? {
        if (audioSources.size > 0) {
            // The permutation is rebuilt on first use and after any change in playlist size.
            // Example: with three items shuffled to [2,0,1], successive calls give items 2, 0, 1
            // and then 2 again as the position cycles.
            if (randomTracks.size != audioSources.size) {
                randomTracks.clear()
                for (i in audioSources.indices) {
                    randomTracks.add(i)
                }
                randomTracks.shuffle()
                randomAudioTracker = 0
            } else {
                if (randomAudioTracker + 1 < randomTracks.size) {
                    randomAudioTracker++
                } else {
                    randomAudioTracker = 0
                }
            }
            audioSourceTracker = randomTracks[randomAudioTracker]
            return audioSources[audioSourceTracker]
        }
        return null
    }

    /**
     * Unlike getTrack, this moves the cursor to the first matching item, and no match leaves the
     * cursor unchanged.
     */
    fun specificTrack(lessonId: Int): PlayerContentItem? {
        if (audioSources.size > 0) {
            for (i in audioSources.indices) {
                if (lessonId == audioSources[i].lessonId) {
                    audioSourceTracker = i
                    return audioSources[i]
                }
            }
        }
        return null
    }
}
