/*
 * Realm-stored entry for one participant's place in a challenge ranking, which Gson fills from
 * snake_case JSON keys.
 */
package com.torritra.commons.persistent.model

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject

open class ChallengeRankingModel : RealmObject() {
    var rank: Int = 0

    @SerializedName("amount_behind_leader")
    var amountBehindLeader: Int = 0

    @SerializedName("is_completed")
    var isCompleted: Boolean = false

    var profile: ChallengeProfileModel? = null

    var amount: Int = 0
}
