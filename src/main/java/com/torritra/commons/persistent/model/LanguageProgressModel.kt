/*
 * Holds one language's progress figures as a Realm object: counts of cards and words plus speaking
 * and listening times, most paired with a matching goal field. Numeric fields start at zero and
 * the string and list fields at null.
 */
package com.torritra.commons.persistent.model

import com.torritra.commons.persistent.model.realm.RealmString
import io.realm.RealmList
import io.realm.RealmObject

open class LanguageProgressModel : RealmObject() {
    var languageAndInterval: String? = null
    var languageCode: String? = null
    var intervals: RealmList<RealmString>? = null

    var activityIndex: Int = 0

    var cardsCreated: Int = 0
    var cardsLearned: Int = 0
    var totalCards: Int = 0
    var cardsCreatedGoal: Int = 0
    var cardsLearnedGoal: Int = 0

    /**
     * Times are stored as Double, while card and word counts are Int.
     */
    var speakingTime: Double = 0.0
    var speakingTimeGoal: Double = 0.0
    var listeningTime: Double = 0.0
    var listeningTimeGoal: Double = 0.0

    var knownWords: Int = 0
    var readWords: Int = 0
    var writtenWords: Int = 0
    var readWordsGoal: Int = 0
    var writtenWordsGoal: Int = 0
    var knownWordsGoal: Int = 0
    var totalWordsKnown: Int = 0

    companion object {
        /**
         * Holds the exact name of the languageAndInterval field, so lookups by that string stop
         * matching if the property is renamed without changing this value.
         */
        val KEY = "languageAndInterval"

        /**
         * Fixed interval labels, from today through all time, kept as plain strings.
         */
        val INTERVAL_TODAY = "today"
        val INTERVAL_YESTERDAY = "yesterday"
        val INTERVAL_LAST_WEEK = "last_week"
        val INTERVAL_LAST_TWO_WEEKS = "last_two_weeks"
        val INTERVAL_LAST_MONTH = "last_month"
        val INTERVAL_LAST_TWO_MONTHS = "last_two_months"
        val INTERVAL_LAST_SIX_MONTHS = "last_six_months"
        val INTERVAL_LAST_YEAR = "last_year"
        val INTERVAL_ALL_TIME = "all_time"

        /**
         * Each value equals the name of one counter field above, so it can name that field as a
         * string.
         */
        val UPDATE_READ_WORDS = "readWords"
        val UPDATE_WRITTEN_WORDS = "writtenWords"
        val UPDATE_LISTENING_TIME = "listeningTime"
        val UPDATE_SPEAKING_TIME = "speakingTime"
    }
}
