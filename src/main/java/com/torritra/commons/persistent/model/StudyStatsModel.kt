/*
 * Realm object of one language's study stats: streak days, daily goal, coins, notification and
 * known-word counts, an avatar flag and per-day counts.
 */
package com.torritra.commons.persistent.model

import io.realm.RealmList
import io.realm.RealmObject

open class StudyStatsModel() : RealmObject() {
    var language: String? = null
    var streakDays: Int = 0
    var dailyGoal: Int = 0
    var coins: Int = 0
    var notificationsCount: Int = 0
    var knownWords: Int = 0
    /**
     * Per-day TorriTra counts, one StudyStatsTorriTraCountModel per entry; may be null.
     */
    var lingqs: RealmList<StudyStatsTorriTraCountModel>? = null
    var isAvatarUpgraded: Boolean = false
    var activityApple: String? = null

    companion object {
        /**
         * Holds the string "language", which is the name of the property declared above.
         */
        val KEY = "language"
    }
}
