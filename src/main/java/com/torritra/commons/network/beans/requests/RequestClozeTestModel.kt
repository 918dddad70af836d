package com.torritra.commons.network.beans.requests

import com.google.gson.annotations.SerializedName

/**
 * The back end's cloze test for a card: the sentence in fragments, the card's term marked as
 * occurrences, and wrong answers to offer beside it.
 */
class RequestClozeTestModel {
    /**
     * false when the answer has no found field, as the initializer stays.
     */
    @SerializedName("found")
    var isFound = false
    var fragments: List<Fragment>? = null
    @SerializedName("incorrect_answers")
    var incorrectAnswers: ArrayList<String>? = null

    class Fragment {
        var text: String? = null
        /**
         * false when the field is absent, making a fragment plain text.
         */
        @SerializedName("occurrence")
        var isOccurrence = false
    }
}
