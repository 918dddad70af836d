/*
 * Mutable state for one phrase: its own token, position, active flag, ordered tokens and child
 * tokens keyed by string.
 */
package com.torritra.lesson.content.helpers

import com.torritra.lesson.content.helpers.LessonTextPageModel.TextToken
import java.util.ArrayList
import java.util.HashMap

class LessonPhrase {

    var phrase: TextToken? = null
    var isActive: Boolean = false
    var index: Int = 0
    var orderedTextTokens: ArrayList<TextToken>? = null
    var childrenTokens: HashMap<String, TextToken>? = null

}
