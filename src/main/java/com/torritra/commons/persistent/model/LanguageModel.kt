/*
 * Describes a language identified by its code. Equality and hashing look only at code, so two
 * instances with the same code but different titles or word counts compare equal.
 */
package com.torritra.commons.persistent.model

import io.realm.RealmObject

open class LanguageModel : RealmObject() {
    var code: String? = null
    var title: String? = null
    var lastUsed: String? = null
    var knownWords: Int? = null
    var supported: Boolean? = null
    var grammarResourceSlug: String? = null
    var dictionariesLocaleActive: DictionaryLocaleModel? = null

    companion object {
        val KEY = "code"
    }

    override fun equals(other: Any?): Boolean {
        if (other !is LanguageModel) {
            return false
        } else {
            return code == other.code
        }
    }

    /**
     * A null code hashes to 0, and two models with null codes are equal, which keeps this hash
     * consistent with equals.
     */
    override fun hashCode(): Int = code?.hashCode() ?: 0
}
