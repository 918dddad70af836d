/*
 * Body of DictionaryService.updateDictionariesOrder: user dictionary ids, sent as user_dicts.
 */
package com.torritra.commons.network.beans.requests

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RequestDictionariesOrderModel : Serializable {
    @SerializedName("user_dicts")
    var userDicts: ArrayList<Int>? = null
}
