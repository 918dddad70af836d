/*
 * Lesson counters from a response; two fields take snake_case JSON keys, and the others match
 * their own names.
 */
package com.torritra.commons.network.beans.responses

import com.google.gson.annotations.SerializedName

class ResponseLessonCounterModel {
    @SerializedName("cards_count")
    var cardsCount = 0
    @SerializedName("new_words")
    var newWords = 0
    var difficulty = 0.0
    var rosesCount = 0
}
