/*
 * Login error body: a detail message and a list of non-field errors, both empty rather than null
 * when absent.
 */
package com.torritra.commons.network.beans.responses

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

class ResponseErrorLogin {
    var detail = ""
    @SerializedName("non_field_errors")
    var nonFieldErrors: List<String> = ArrayList()
}
