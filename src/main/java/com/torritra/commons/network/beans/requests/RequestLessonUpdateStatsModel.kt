/*
 * Body of LessonService.lessonUpdateStats: read and listen counts, sent as read_times and
 * listen_times, plus an automatic flag.
 */
package com.torritra.commons.network.beans.requests

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RequestLessonUpdateStatsModel : Serializable {
    @SerializedName("read_times")
    var readTimes = 0
    @SerializedName("listen_times")
    var listenTimes = 0
    var automatic = false
}
