package com.torritra.commons.persistent.model

import io.realm.RealmObject
import java.net.URLEncoder

/**
 * One online dictionary: a user's active dictionary or one offered for a locale.
 */
open class DictionaryModel : RealmObject() {
    /**
     * Both fields default to 0 when the body lacks them.
     */
    var id: Int = 0

    /**
     * Short name that identifies the dictionary, such as "wiktionary".
     */
    var name: String? = null

    /**
     * Title for display. A title ending in "(popup)" marks a dictionary that opens in a popup;
     * dictionaryTitleWithoutPopup drops that marker.
     */
    var title: String? = null

    /**
     * Page address in which "{term}" stands for the looked-up term.
     */
    var url: String? = null

    /**
     * Locale code of the language looked up from.
     */
    var languageFrom: String? = null

    /**
     * Locale code of the language the dictionary translates into.
     */
    var languageTo: String? = null

    /**
     * The title without a "(popup)" marker; the name stands in when there is no title.
     */
    val dictionaryTitleWithoutPopup: String
        get() = (title ?: name ?: "").replace("(popup)", "", ignoreCase = true).trim()

    /**
     * The address to open for this term: "{term}" in url is replaced by the URL-encoded term, so
     * "https://dict.example/{term}" with "le chat" gives "https://dict.example/le+chat". A null url
     * gives "", a null term an empty query.
     */
    fun transformUrl(term: String?): String =
        (url ?: "").replace(TERM_PLACEHOLDER, URLEncoder.encode(term ?: "", "UTF-8"))

    companion object {
        // Every occurrence in url is replaced, not just the first.
        const val TERM_PLACEHOLDER = "{term}"
    }
}
