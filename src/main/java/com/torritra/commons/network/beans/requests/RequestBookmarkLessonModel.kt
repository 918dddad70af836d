/*
 * Body of LessonService.bookmarkLesson: a word index and a timestamp.
 */
package com.torritra.commons.network.beans.requests

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RequestBookmarkLessonModel : Serializable {
    @SerializedName("word_index")
    var wordIndex = 0
    var timestamp: String? = null
}
