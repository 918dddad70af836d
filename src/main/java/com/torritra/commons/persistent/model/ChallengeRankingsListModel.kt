/*
 * Realm-stored page of challenge rankings with a total count and paging links, identified by a
 * combined challenge-and-type string.
 */
package com.torritra.commons.persistent.model

import io.realm.RealmList
import io.realm.RealmObject

open class ChallengeRankingsListModel : RealmObject() {
    var count: Int = 0
    var next: String? = null
    var previous: String? = null
    var results: RealmList<ChallengeRankingModel>? = null
    var challengeAndType: String? = null

    companion object {
        /**
         * The property name as a string, so queries can refer to the field without a hand-typed
         * literal.
         */
        val KEY = ChallengeRankingsListModel::challengeAndType.name
    }
}
