/*
 * Mutable base holding a card term, the expected and given answers, and an integer type.
 */
package com.torritra.home.content.activities.base

open class VocabularyActivity {
    var correctAnswer: String? = null
    var answer: String? = null
    var cardTerm: String? = null
    var type: Int = 0
}
