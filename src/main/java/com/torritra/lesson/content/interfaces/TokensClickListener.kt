package com.torritra.lesson.content.interfaces

import com.torritra.commons.persistent.model.RelatedPhrase

interface TokensClickListener {
    /**
     * The start and end values are token indices, not character offsets into the page text.
     */
    fun blueWordClicked(text: String, startTokenIndex: Int, endTokenIndex: Int)

    fun yellowWordClicked(text: String, startTokenIndex: Int, endTokenIndex: Int)

    fun createdPhrase(text: String, startTokenIndex: Int)

    /**
     * index selects which entry of relatedPhrases was tapped.
     */
    fun relatedPhraseClicked(relatedPhrases: List<RelatedPhrase>, index: Int)
}
