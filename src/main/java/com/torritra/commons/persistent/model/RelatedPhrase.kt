/*
 * Plain holder, not a Realm object, for a phrase, its normalized form and its hints.
 */
package com.torritra.commons.persistent.model

open class RelatedPhrase() {
    var term: String? = null
    var normalizedTerm: String? = null
    var hints: List<HintModel>? = null
}
