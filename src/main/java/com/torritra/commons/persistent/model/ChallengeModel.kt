/*
 * Realm object for one challenge, filled from JSON by Gson. Its dates and time left are kept as
 * unparsed strings, its counters and flags as primitives. The nested socialSettings and challenger
 * objects arrive in the same JSON, and whether the user joined is worked out from challenger
 * rather than stored.
 */
package com.torritra.commons.persistent.model

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject

open class ChallengeModel : RealmObject() {
    var isContextual: Boolean = false
    @SerializedName("social_settings")
    var socialSettings: SocialSettingsModel? = null
    var challenger: ChallengeJoinedStatsModel? = null
    var description: String? = null
    var pk: Int = 0
    var title: String? = null
    var prize: String? = null
    var language: String? = null
    var duration: Int = 0
    var code: String? = null
    var badge: String? = null
    @SerializedName("time_left")
    var timeLeft: String? = null
    @SerializedName("badge_url")
    var badgeUrl: String? = null
    @SerializedName("challenge_type")
    var challengeType: String? = null
    @SerializedName("screen_title")
    var screenTitle: String? = null
    @SerializedName("is_permanent")
    var isPermanent: Boolean = false
    @SerializedName("start_date")
    var startDate: String? = null
    @SerializedName("end_date")
    var endDate: String? = null
    @SerializedName("signup_deadline")
    var signupDeadline: String? = null
    @SerializedName("signup_start")
    var signupStart: String? = null
    @SerializedName("participants_count")
    var participantsCount: Int = 0
    @SerializedName("context_participants")
    var contextParticipants: Int = 0
    /**
     * lingqs and knownWords have no annotation, so Gson expects JSON keys spelled exactly lingqs
     * and knownWords.
     */
    var lingqs: Int = 0
    var knownWords: Int = 0
    @SerializedName("is_active")
    var isActive: Boolean = false
    @SerializedName("is_disabled")
    var isDisabled: Boolean = false
    @SerializedName("is_completed")
    var isCompleted: Boolean = false
    @SerializedName("is_past")
    var isPast: Boolean = false
    @SerializedName("comment_count")
    var commentCount: String? = null

    /**
     * KEY spells the name of the pk property. The TYPE constants are plain challenge type strings.
     */
    companion object {
        val TYPE_MONTHLY = "monthly_lingqing"
        val TYPE_THOUSAND = "thousand_words"
        val TYPE_NINETY_DAYS = "ninety_days"
        val TYPE_HARDCORE90DAYS = "hardcore90Days"
        val TYPE_MONTHLY90DAYS = "monthly90days"
        val KEY = "pk"
    }

    /**
     * Has no backing field, so it is recomputed on each read: true whenever challenger is
     * non-null.
     */
    val isJoined: Boolean
        get() = challenger != null
}
