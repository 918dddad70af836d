/*
 * Body of LessonService.setPlaylistOrder: the playlist's lesson ids.
 */
package com.torritra.commons.network.beans.requests

import java.io.Serializable

class RequestPlaylistOrderModel : Serializable {
    var lessons: List<Int>? = null
}
