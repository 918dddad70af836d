/*
 * Realm-stored milestone data for one language, with stats and a milestone list; KEY holds the
 * name of the language field.
 */
package com.torritra.commons.persistent.model

import com.google.gson.annotations.SerializedName
import io.realm.RealmList
import io.realm.RealmObject

open class MilestoneListModel : RealmObject() {
    var language: String? = null
    var stats: MilestoneStatsModel? = null
    /**
     * Gson reads this list from the JSON field "pending".
     */
    @SerializedName("pending")
    var milestones: RealmList<MilestoneModel>? = null

    companion object {
        val KEY = "language"
    }
}
