package com.torritra.lesson.content.interfaces

import com.torritra.commons.persistent.model.RelatedPhrase

interface TokensClickListener {
    /**
     * tokenIndex is the word's token index on the page; yPosition is the word's top on screen, which
     * places the dialog that opens.
     */
    fun blueWordClicked(text: String, tokenIndex: Int, yPosition: Int)

    fun yellowWordClicked(text: String, tokenIndex: Int, yPosition: Int)

    fun createdPhrase(text: String, yPosition: Int)

    fun relatedPhraseClicked(relatedPhrases: List<RelatedPhrase>, yPosition: Int)
}
