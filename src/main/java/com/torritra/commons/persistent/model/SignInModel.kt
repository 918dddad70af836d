/*
 * Plain sign-in result, not a Realm object, holding a token and key strings.
 */
package com.torritra.commons.persistent.model

import com.google.gson.annotations.SerializedName

open class SignInModel() {
    var token: String? = null
    var key: String? = null

    var keyIdentifier: String? = null

    /**
     * Gson maps the JSON keys new_user and is_free to these flags; when a key is absent the flag
     * stays false.
     */
    @SerializedName("new_user")
    var isNewUser: Boolean = false

    @SerializedName("is_free")
    var isFree: Boolean = false

    companion object {
        val KEY_SIGN_IN_MODEL = "api_key"
    }
}
