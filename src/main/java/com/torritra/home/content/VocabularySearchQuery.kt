/*
 * Holds the filter state for a vocabulary search (status toggles, sort, match criteria, tags, an
 * SRS date and a page size) and turns the status map into a list of selected status codes. init
 * marks all five statuses as selected, so buildStatusArray starts out returning an empty list.
 */
package com.torritra.home.content

class VocabularySearchQuery {
    /**
     * Maps STATUS_* codes 0 to 4 to whether each is selected.
     */
    var status: HashMap<Int, Boolean>? = hashMapOf()

    var pageSize = SEARCH_PAGE_SIZE_DEFAULT
    var sortBy: String? = SORT_ALPHA
    var criteria: String? = CRITERIA_CONTAINS
    var tags: ArrayList<String>? = arrayListOf()
    var srsDate: String? = null

    init {
        status!!.put(STATUS_NEW, true)
        status!!.put(STATUS_RECOGNIZED, true)
        status!!.put(STATUS_FAMILIAR, true)
        status!!.put(STATUS_LEARNED, true)
        status!!.put(STATUS_WORD_KNOWN, true)
    }

    /**
     * Expects status to be non-null and to hold keys 0 to 3; otherwise the !! throws
     * NullPointerException. For example, if only new and learned are true, the result is [0, 3].
     */
    fun buildStatusArray(): ArrayList<Int> {
        val statusArray = arrayListOf<Int>()
        if (status!![STATUS_NEW]!!) statusArray.add(STATUS_NEW)
        if (status!![STATUS_RECOGNIZED]!!) statusArray.add(STATUS_RECOGNIZED)
        if (status!![STATUS_FAMILIAR]!!) statusArray.add(STATUS_FAMILIAR)
        if (status!![STATUS_LEARNED]!!) statusArray.add(STATUS_LEARNED)
        // A missing known-word flag defaults to selected
        if (status!![STATUS_WORD_KNOWN] == null) {
            // The default is written back to the map, so later calls find the key.
            status!!.put(STATUS_WORD_KNOWN, true)
            statusArray.add(STATUS_WORD_KNOWN)
        } else {
            if (status!![STATUS_WORD_KNOWN]!!) {
                statusArray.add(STATUS_WORD_KNOWN)
            }
        }
        // All statuses selected means no status filter
        if (statusArray.size == 5) statusArray.clear()
        return statusArray
    }

    /**
     * Reads only the first three statuses and never clears the list, so with all of them selected
     * it returns [0, 1, 2]. It has the same non-null preconditions as buildStatusArray.
     */
    fun buildStatusArrayForActivities(): ArrayList<Int> {
        val statusArray = arrayListOf<Int>()
        if (status!![STATUS_NEW]!!) statusArray.add(STATUS_NEW)
        if (status!![STATUS_RECOGNIZED]!!) statusArray.add(STATUS_RECOGNIZED)
        if (status!![STATUS_FAMILIAR]!!) statusArray.add(STATUS_FAMILIAR)
        return statusArray
    }

    /**
     * These are plain vals rather than const, and unqualified names in this class resolve here, so
     * SORT_ALPHA is "alpha" and not SearchQuery's value.
     */
    companion object {
        val STATUS_NEW = 0
        val STATUS_RECOGNIZED = 1
        val STATUS_FAMILIAR = 2
        val STATUS_LEARNED = 3
        val STATUS_WORD_KNOWN = 4
        val CRITERIA_STARTS_WITH = "startsWith"
        val CRITERIA_ENDS_WITH = "endsWith"
        val CRITERIA_CONTAINS = "contains"
        val CRITERIA_PHRASE_CONTAINING = "phraseContaining"
        val SORT_ALPHA = "alpha"
        val SORT_DATE = "date"
        val SORT_STATUS = "status"
        val SORT_IMPORTANCE = "importance"
        val SEARCH_PAGE_SIZE_DEFAULT = 50
    }

}
