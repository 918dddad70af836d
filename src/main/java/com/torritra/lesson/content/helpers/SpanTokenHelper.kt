/*
 * Mutable pairing of a text token with a status, an active flag and two color ints.
 */
package com.torritra.lesson.content.helpers

import com.torritra.lesson.content.helpers.LessonTextPageModel.TextToken

class SpanTokenHelper {
    var token: TextToken? = null
    var status: Int = 0
    var isActive: Boolean = false
    var color: Int = 0
    var borderColor: Int = 0
}
