/*
 * One page of lesson text: the page string, optional sentence timing and a token list that is
 * never read as null. Each TextToken is made only from its nested Builder, whose setters chain;
 * construction copies the builder's values once, so later builder changes don't reach a built
 * token.
 */
package com.torritra.lesson.content.helpers

import java.util.ArrayList

class LessonTextPageModel(val isFirstPage: Boolean) {
    /**
     * The getter swaps a null list for a new empty one, so reads never see null, even after a
     * caller assigns null.
     */
    var textTokens: ArrayList<TextToken>? = ArrayList()
        get() {
            if (field == null) field = ArrayList()
            return field
        }
    var pageText: String? = null
    var timestamp: SentenceTimestamp? = null

    class TextToken {

        enum class TokenType {
            BLUE_WORD,
            YELLOW_WORD,
            WHITE_WORD,
            PHRASE,
            PUNCT
        }

        var startIndex: Int = 0
        var endIndex: Int = 0
        val text: String?
        var type: TokenType? = null
        /**
         * Like type, index stays mutable after construction; the fields below are fixed once the
         * token exists.
         */
        var index: Int = 0
        val paragraphIndex: Int
        val sentenceIndex: Int
        val wordId: Int
        val cardId: Int
        val indexInSentence: Int

        /**
         * Copies every builder field, so each token reflects the builder's state at the moment
         * build() runs.
         */
        constructor(builder: Builder) {
            startIndex = builder.startIndex
            endIndex = builder.endIndex
            text = builder.text
            type = builder.type
            index = builder.index
            paragraphIndex = builder.paragraphIndex
            sentenceIndex = builder.sentenceIndex
            wordId = builder.wordId
            cardId = builder.cardId
            indexInSentence = builder.indexInSentence
        }

        class Builder {
            /**
             * -1 marks a value never set; type defaults to PUNCT, so a builder without type()
             * yields a punctuation token.
             */
            var startIndex: Int = -1
            var endIndex: Int = -1
            var text: String? = null
            var type = TokenType.PUNCT
            var index: Int = -1
            var paragraphIndex: Int = -1
            var sentenceIndex: Int = -1
            var wordId: Int = -1
            var cardId: Int = -1
            var indexInSentence: Int = -1

            /**
             * Each setter assigns its field and returns this, so calls chain before build().
             */
            fun startIndex(startIndex: Int): Builder {
                this.startIndex = startIndex
                return this
            }

            fun endIndex(endIndex: Int): Builder {
                this.endIndex = endIndex
                return this
            }

            /**
             * Takes a non-null String although the stored text is nullable; text stays null only
             * when this is never called.
             */
            fun text(text: String): Builder {
                this.text = text
                return this
            }

            fun type(type: TokenType): Builder {
                this.type = type
                return this
            }

            fun index(index: Int): Builder {
                this.index = index
                return this
            }

            fun paragraphIndex(paragraphIndex: Int): Builder {
                this.paragraphIndex = paragraphIndex
                return this
            }

            fun sentenceIndex(sentenceIndex: Int): Builder {
                this.sentenceIndex = sentenceIndex
                return this
            }

            fun wordId(wordId: Int): Builder {
                this.wordId = wordId
                return this
            }

            fun cardId(cardId: Int): Builder {
                this.cardId = cardId
                return this
            }

            fun indexInSentence(indexInSentence: Int): Builder {
                this.indexInSentence = indexInSentence
                return this
            }

            fun build(): TextToken {
                return TextToken(this)
            }

        }
    }

}
