package com.torritra.commons.network.beans.requests

import java.io.Serializable

/**
 * One hint of a card as the back end takes it.
 */
class RequestHintModel : Serializable {
    /**
     * Each entry of RequestCardModel.hints has this shape.
     */
    var term: String? = null
    var locale: String? = null
    var text: String? = null
}
