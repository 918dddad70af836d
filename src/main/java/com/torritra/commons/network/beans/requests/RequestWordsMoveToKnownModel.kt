/*
 * Holds a request body for Gson: an integer content id, sent as content_id, and an optional list
 * of word strings.
 */
package com.torritra.commons.network.beans.requests

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

class RequestWordsMoveToKnownModel : Serializable {
    @SerializedName("content_id")
    var contentId = 0
    var words: ArrayList<String>? = null
}
