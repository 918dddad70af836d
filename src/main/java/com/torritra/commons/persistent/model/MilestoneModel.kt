/*
 * Persists one milestone as a Realm object keyed by the languageAndSlug string, which nothing here
 * derives from the separate language and slug fields.
 */
package com.torritra.commons.persistent.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class MilestoneModel: RealmObject() {
    @PrimaryKey
    var languageAndSlug: String? = null
    var language: String? = null
    var slug: String? = null
    var name: String? = null
    var goal = 0
    var stat: String? = null
    var metAt: String? = null

    /**
     * A null string field prints as 'null', quoted just like a real value.
     */
    override fun toString(): String {
        return "MilestoneModel{" +
                "languageAndSlug='" + languageAndSlug + '\'' +
                ", language='" + language + '\'' +
                ", slug='" + slug + '\'' +
                ", name='" + name + '\'' +
                ", goal=" + goal +
                ", stat='" + stat + '\'' +
                ", metAt='" + metAt + '\'' +
                '}'
    }

    companion object {
        /**
         * Spells out the primary-key field name for string-based Realm lookups.
         */
        val KEY = "languageAndSlug"
    }
}
