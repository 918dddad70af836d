package com.torritra.commons.network.beans.requests

import com.google.gson.annotations.SerializedName

/**
 * The profile fields to change; fields left null are not sent.
 */
class RequestUserModel {
    /**
     * Body of both PATCH calls in ProfileService.
     */
    var language: String? = null
    @SerializedName("dictionary_languages")
    var dictionaryLanguages: List<String>? = null
}
