/*
 * Body of the lesson save and unsave calls, holding a lesson id.
 */
package com.torritra.commons.network.beans.requests

import java.io.Serializable

class RequestLessonUpdateSaveModel : Serializable {
    var lesson = 0
}
