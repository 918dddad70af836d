package com.torritra.commons.persistent.model

import io.realm.RealmList
import io.realm.RealmObject

/**
 * The signed-in user's standing in a challenge: stored as ChallengeModel.challenger once joined,
 * and also the body of the joined and unjoined challenge stats calls.
 */
open class ChallengeJoinedStatsModel : RealmObject() {
    /**
     * Stays 0 when the body has no rank, as Gson keeps the initializer.
     */
    var rank: Int = 0
    var lingqs: Int = 0

    /**
     * One row per stat shown on the challenge screen; may be null.
     */
    var stats: RealmList<ChallengeStatsModel>? = null
}
