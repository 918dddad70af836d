package com.torritra.commons.persistent.repositories.beans

/**
 * What a word status change reports: the status the word had before it.
 */
class WordUpdateStatusResult {
    /**
     * Stays 0 unless the repository sets it before reporting.
     */
    var previousStatus: Int = 0
}
