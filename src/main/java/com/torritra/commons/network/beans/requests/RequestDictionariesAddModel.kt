/*
 * Body of DictionaryService.addUserDictionaryForLanguage, naming the dictionary by translation id.
 */
package com.torritra.commons.network.beans.requests

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RequestDictionariesAddModel : Serializable {
    @SerializedName("translation_id")
    var translationId = 0
}
