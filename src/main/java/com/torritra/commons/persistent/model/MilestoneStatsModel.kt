/*
 * Holds three milestone counters filled by Gson, where SerializedName maps the snake_case JSON
 * keys.
 */
package com.torritra.commons.persistent.model

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject

open class MilestoneStatsModel: RealmObject() {
    var lingqs = 0

    @SerializedName("lingqs_daily")
    var lingqsDaily = 0

    @SerializedName("known_words")
    var knownWords = 0
}
