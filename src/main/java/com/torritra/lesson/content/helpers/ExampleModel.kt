/*
 * Gson-mappable record where the snake_case JSON keys fill the two ids and fragment maps by its
 * own name.
 */
package com.torritra.lesson.content.helpers

import com.google.gson.annotations.SerializedName

class ExampleModel {

    @SerializedName("collection_id") var collectionId: Int = 0
    @SerializedName("content_id") var contentId: Int = 0
    var fragment: String? = null

}
