package com.torritra.lesson.content.helpers

/**
 * A question about a term that the back end lists for a card; the yellow-word dialog requests
 * them with getCardQuestions.
 */
class QuestionModel {
    /**
     * Every field has a default, so an instance can be created empty and filled one field at a
     * time.
     */
    var title: String? = null
    var answers: Int = 0
    var url: String? = null
}
