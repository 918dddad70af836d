/*
 * Realm-stored record of a user's score, rank and completion in one challenge, identified by a
 * combined language-and-pk string.
 */
package com.torritra.commons.persistent.model

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject

open class ChallengeUserModel : RealmObject() {
    var challenge: ChallengeModel? = null
    var score: Int = 0

    @SerializedName("score_title")
    var scoreTitle: String? = null
    var rank: Int = 0

    @SerializedName("is_completed")
    var isCompleted: Boolean = false

    var languageAndPk: String? = null

    companion object {
        /**
         * The property name as a string, for queries on languageAndPk.
         */
        val KEY = ChallengeUserModel::languageAndPk.name
    }
}
