/*
 * Optional start and end times of a sentence, both null until set.
 */
package com.torritra.lesson.content.helpers

class SentenceTimestamp {
    var start: Float? = null
    var end: Float? = null
}
