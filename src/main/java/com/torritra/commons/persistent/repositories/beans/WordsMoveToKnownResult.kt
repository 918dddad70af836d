package com.torritra.commons.persistent.repositories.beans

import java.util.ArrayList

/**
 * What moving a page's new words to known reports: the lowercased terms and the ids of the words
 * moved, how many there were, and their summed importance (importance × 5 each).
 */
class WordsMoveToKnownResult {
    var textTokens: ArrayList<String> = ArrayList()
    var wordIds: ArrayList<String> = ArrayList()
    var totalWordsToKnown: Int = 0
    /**
     * Example: three words of importance 2 each give 3 × 2 × 5 = 30.
     */
    var totalImportance: Int = 0
}
