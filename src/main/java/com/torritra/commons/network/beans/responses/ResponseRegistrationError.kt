/*
 * Registration error body with per-field error lists for email and username, each null when the
 * response has none for that field.
 */
package com.torritra.commons.network.beans.responses

import com.google.gson.annotations.SerializedName

class ResponseRegistrationError {
    @SerializedName("email")
    var emailError: List<String>? = null
    @SerializedName("username")
    var usernameError: List<String>? = null

    /**
     * Renders both lists inside braces; a null list prints as null.
     */
    override fun toString(): String {
        return "ResponseRegistrationError{" +
                "emailError=" + emailError +
                ", usernameError=" + usernameError +
                '}'
    }
}
