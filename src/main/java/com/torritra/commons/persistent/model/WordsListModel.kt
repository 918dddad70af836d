package com.torritra.commons.persistent.model

import io.realm.RealmList
import io.realm.RealmObject

/**
 * A lesson's words, in the order the "words" object lists them (see WordRealmConverter).
 */
open class WordsListModel : RealmObject() {
    /**
     * May be null, as in a fresh object; getTerms then gives an empty list instead of failing.
     */
    var wordsList: RealmList<WordModel>? = null

    /**
     * The stored keys of these words (the values under WordModel.KEY, such as "hello_en"), so the
     * result can select the same words in a query on WordModel.KEY. Words without a key are left
     * out.
     */
    fun getTerms(): List<String> = wordsList?.mapNotNull { it.termAndLanguage } ?: emptyList()
}
