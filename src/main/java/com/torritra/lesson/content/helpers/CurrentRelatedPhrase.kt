/*
 * Mutable holder pairing a text token with its related phrases and an active flag, all initially
 * unset.
 */
package com.torritra.lesson.content.helpers

import com.torritra.commons.persistent.model.RelatedPhrase
import com.torritra.lesson.content.helpers.LessonTextPageModel.TextToken

class CurrentRelatedPhrase {
    var originalToken: TextToken? = null
    var isActive: Boolean = false
    var relatedPhrases: List<RelatedPhrase>? = null
}
