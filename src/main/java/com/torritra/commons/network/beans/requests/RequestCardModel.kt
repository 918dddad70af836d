package com.torritra.commons.network.beans.requests

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A card to create or the fields of one to update; fields left null are not sent.
 */
class RequestCardModel : Serializable {
    var term: String? = null
    var fragment: String? = null
    /**
     * Boxed, so leaving it null keeps the status out of an update.
     */
    var status: Int? = null
    @SerializedName("extended_status")
    var extendedStatus: Int? = null
    var notes: String? = null
    var hints: MutableList<RequestHintModel>? = null
    var tags: List<String>? = null
}
