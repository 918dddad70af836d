/*
 * Turns a stored lesson into screen-sized text pages. lessonId loads the LessonContentModel from
 * the default Realm, and textContainer flattens its paragraphs into one string laid out by a
 * StaticLayout at the parent width; textContainer reads parentWidth, so parentMeasures must come
 * first. build slices that layout into LessonTextPageModel pages, and builds the layout itself if
 * textContainer was skipped. getFullText fills fullTextObjects, and timestamps in sentence mode;
 * build turns those tokens into per-word queues in tokensMap, which findTokenLocationsExtractor
 * drains as it finds words in each page's text. build closes the Realm, so a builder serves one
 * build.
 */
package com.torritra.lesson.content

import android.content.Context
import android.graphics.Typeface
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.StaticLayout
import android.text.TextPaint

import com.torritra.commons.persistent.model.CardModel
import com.torritra.commons.persistent.model.LessonContentModel
import com.torritra.commons.persistent.model.ParagraphModel
import com.torritra.commons.persistent.model.ProfileModel
import com.torritra.commons.persistent.model.TokenModel
import com.torritra.commons.persistent.model.WordModel
import com.torritra.lesson.content.helpers.LessonTextPageModel
import com.torritra.lesson.content.helpers.SentenceTimestamp
import com.torritra.util.GlobalSettings
import com.torritra.util.RealmUtils
import com.torritra.util.ViewsUtils


import java.util.regex.Matcher
import java.util.regex.Pattern

import io.realm.Realm

class LessonPagesBuilder(private val context: Context) {
    /**
     * Opened in init; build closes it on its normal return and on both of its own error throws.
     */
    private val realm: Realm
    /**
     * Every token with non-null text, in paragraph, sentence and token order; replaced on each
     * getFullText call.
     */
    private var fullTextObjects: FullText? = null
    /**
     * Maps lowercased token text, with apostrophes as Z, to that text's still-unplaced tokens in
     * document order. setTokenData removes the head as each match is found, so the nth occurrence
     * across all pages claims the nth token.
     */
    private var tokensMap: HashMap<String, ArrayList<TokenFinderHelper>>? = null
    /**
     * One entry per sentence, appended only in sentence mode; entry i belongs to the i-th sentence
     * page in build.
     */
    private val timestamps: ArrayList<SentenceTimestamp>
    private var lessonContentModel: LessonContentModel? = null
    /**
     * parentWidth is the StaticLayout width in px and parentHeight the page height that bounds
     * each page's text; build refuses to paginate while the width is zero.
     */
    private var parentWidth = 0f
    private var parentHeight = 0f
    private var textSize = 0f
    private var textContainer: StaticLayout? = null
    private var textSpan: SpannableStringBuilder? = null
    private var firstHeaderHeight = 0
    private var otherPagesHeaderHeight = 0
    /**
     * Set only through textContainer; without that call build paginates by height, not by
     * sentence.
     */
    private var isSentenceMode = false

    init {
        // Default Realm instance
        realm = Realm.getDefaultInstance()
        timestamps = ArrayList()
    }

    /**
     * Claims the oldest queued token for a match and stores the match's start and end. These index
     * into the page text given to findTokenLocationsExtractor, not the whole lesson. With no queue
     * or an empty one the match is dropped. Example: with two "the" tokens, the first match found
     * across the pages gets the first token and the second match gets the second.
     */
    private fun setTokenData(model: LessonTextPageModel, matcher: Matcher, tokenFinders: ArrayList<TokenFinderHelper>?) {
        if (tokenFinders != null && tokenFinders.size > 0) {
            val tokenFinderHelper: TokenFinderHelper = tokenFinders[0]
            val textToken: LessonTextPageModel.TextToken = tokenFinderHelper.textToken!!
            textToken.startIndex = matcher.start()
            textToken.endIndex = matcher.end()
            model.textTokens?.add(textToken)
            tokenFinders.removeAt(0)
        }
    }

    /**
     * Key for tokensMap; both apostrophe forms become "Z" so it agrees with the text rewritten in
     * findTokenLocationsExtractor.
     */
    private fun getFilteredToken(token: LessonTextPageModel.TextToken): String =
            token.text!!.lowercase().replace("['’]".toRegex(), "Z")

    private fun findTokenLocationsExtractor(pattern: Pattern, fullText: String, model: LessonTextPageModel) {
        // Each replacement swaps one character for one, so offsets in fullTextT line up with the
        // page text. Both apostrophe forms end up as Z, which \w in the pattern accepts, and the
        // last replacement finds no apostrophe left to change.
        val fullTextT: String = fullText.lowercase().replace("'".toRegex(), "’").replace("’".toRegex(), "Z").replace("'".toRegex(), " ")
        val matcher: Matcher = pattern.matcher(fullTextT)
        while (matcher.find()) {
            val text: String = fullTextT.substring(matcher.start(), matcher.end())
            // A Z at either edge is a quote mark rather than part of the word, so it is dropped
            // for the lookup, while the stored range still covers it. "dogs’" becomes "dogsZ" and
            // is looked up as "dogs"; "don't" stays "donZt", which matches the key
            // getFilteredToken builds.
            if (text.startsWith("Z")) {
                setTokenData(model, matcher, tokensMap!![text.substring(1)])
            } else if (text.endsWith("Z")) {
                setTokenData(model, matcher, tokensMap!![text.substring(0, text.length - 1)])
            } else {
                setTokenData(model, matcher, tokensMap!![text])
            }
        }
    }

    /**
     * Builds the lesson string and, as side effects, the token list and the timestamps. Paragraphs
     * are joined by a blank line. Sentences are joined by a space, or in sentence mode each is
     * followed by the ***--*** marker, the last sentence included.
     */
    private fun getFullText(sentenceMode: Boolean): CharSequence {
        val textBuilder = StringBuilder()
        fullTextObjects = FullText()
        val words: HashMap<String, WordModel?> = HashMap<String, WordModel?>()
        // words is keyed by the stored text but looked up with lowercased token text, so only
        // words stored in lower case are found.
        for (word in lessonContentModel!!.words!!.wordsList!!) {
            words[word.text!!] = word
        }

        val cards: HashMap<String, CardModel> = HashMap<String, CardModel>()
        for (card in lessonContentModel!!.cards!!.cardsList!!) {
            cards[card.term!!] = card
        }

        for (paragraphId in lessonContentModel!!.paragraphs!!.indices) {
            val paragraph: ParagraphModel = lessonContentModel!!.paragraphs!![paragraphId]
            if (textBuilder.isNotEmpty()) {
                textBuilder.append("\n\n")
            }
            for (sentence in paragraph.sentences!!) {
                for (i in sentence.tokens!!.indices) {
                    val token: TokenModel = sentence.tokens!![i]
                    // Colour rules: a token with no matching word stays WHITE_WORD with both ids
                    // -1. A word with a card whose term equals it, ignoring case, becomes
                    // YELLOW_WORD with the card id. Any other known word becomes BLUE_WORD with
                    // the token's wordId.
                    var type: LessonTextPageModel.TextToken.TokenType = LessonTextPageModel.TextToken.TokenType.WHITE_WORD
                    var cardId = -1
                    var wordId = -1
                    // Tokens without text get no TextToken, so no match in the page text can be
                    // tied to them.
                    if (token.text != null) {
                        val tokenWord: String = token.text!!.lowercase()
                        val word: WordModel? = words[tokenWord]
                        if (word != null) {
                            if (word.hasCard()) {
                                val card: CardModel? = cards[tokenWord]
                                if (card != null) {
                                    val wordText: String = word.text!!
                                    val cardTerm: String = card.term!!
                                    if (wordText.equals(cardTerm, ignoreCase = true)) {
                                        type = LessonTextPageModel.TextToken.TokenType.YELLOW_WORD
                                        cardId = card.id
                                    } else {
                                        type = LessonTextPageModel.TextToken.TokenType.BLUE_WORD
                                        wordId = token.wordId
                                    }
                                } else {
                                    type = LessonTextPageModel.TextToken.TokenType.BLUE_WORD
                                    wordId = token.wordId
                                }
                            } else {
                                type = LessonTextPageModel.TextToken.TokenType.BLUE_WORD
                                wordId = token.wordId
                            }
                        }
                        fullTextObjects!!.getTextTokens().add(LessonTextPageModel.TextToken.Builder()
                                .text(token.text!!)
                                .sentenceIndex(sentence.index)
                                .indexInSentence(token.indexInSentence)
                                .paragraphIndex(paragraphId)
                                .index(token.index)
                                .cardId(cardId)
                                .wordId(wordId)
                                .type(type)
                                .build())
                    }
                }

                // Only the start time is recorded here; build fills in end times once the text is
                // split into sentence pages.
                if (sentenceMode) {
                    val sentenceTimeStamp: SentenceTimestamp = SentenceTimestamp()
                    sentenceTimeStamp.start = sentence.timestamp
                    timestamps.add(sentenceTimeStamp)
                    textBuilder.append(sentence.text)
                    textBuilder.append("***--***")
                } else {
                    textBuilder.append(sentence.text).append(" ")
                }

            }
        }
        return textBuilder.toString()
    }

    /**
     * findFirst yields null when no lesson has this key, which makes build throw.
     */
    fun lessonId(lessonId: Int): LessonPagesBuilder {
        val query = realm.where(LessonContentModel::class.java)
        query.equalTo(LessonContentModel.KEY, lessonId)
        lessonContentModel = query.findFirst()
        return this
    }

    fun parentMeasures(parentWidth: Float, parentHeight: Float): LessonPagesBuilder {
        this.parentWidth = parentWidth
        this.parentHeight = parentHeight
        return this
    }

    /**
     * Builds the text and the layout now, using the caller's size and line spacing and including
     * font padding. The bundled typeface is loaded even when GlobalSettings selects the default
     * one.
     */
    fun textContainer(lineSpacingExtra: Float, textSize: Float, sentenceMode: Boolean): LessonPagesBuilder {
        isSentenceMode = sentenceMode
        this.textSize = textSize
        val typeface: Typeface = Typeface.createFromAsset(context.assets, "bariol_regular.ttf")
        val textPaint = TextPaint()
        textPaint.textSize = textSize
        textPaint.typeface = if (!GlobalSettings.lessonFont) Typeface.DEFAULT else typeface
        val text: CharSequence = getFullText(sentenceMode)
        textSpan = SpannableStringBuilder(text)
        textContainer = StaticLayout(textSpan, textPaint, parentWidth.toInt(), Layout.Alignment.ALIGN_NORMAL,
                1f, lineSpacingExtra, true)
        return this
    }

    fun firstPageHeaderHeight(firstHeaderHeight: Int): LessonPagesBuilder {
        this.firstHeaderHeight = firstHeaderHeight
        return this
    }

    fun otherPagesHeaderHeight(otherHeaderHeight: Int): LessonPagesBuilder {
        otherPagesHeaderHeight = otherHeaderHeight
        return this
    }

    fun build(): ArrayList<LessonTextPageModel> {
        if (lessonContentModel == null) {
            realm.close()
            throw RuntimeException("No lesson set to build pages")
        }
        // Fallback when textContainer was never called: it uses the global font size converted
        // from sp, 17dp extra spacing and no font padding, and sentence mode stays off.
        if (textContainer == null) {
            val typeface: Typeface = Typeface.createFromAsset(context.assets, "bariol_regular.ttf")
            val textPaint = TextPaint()
            textPaint.textSize = ViewsUtils.spToPx(GlobalSettings.lessonFontSize)
            textPaint.typeface = if (!GlobalSettings.lessonFont) Typeface.DEFAULT else typeface
            val text: CharSequence = getFullText(isSentenceMode)
            textSpan = SpannableStringBuilder(text)
            textContainer = StaticLayout(textSpan, textPaint, parentWidth.toInt(), Layout.Alignment.ALIGN_NORMAL,
                    1f, ViewsUtils.dpToPx(17), false)
        }
        // A zero width, the default until parentMeasures sets it, ends the build with an exception
        // after the Realm is closed.
        if (parentWidth == 0f) {
            realm.close()
            throw RuntimeException("Impossible to calculate pages without parent width")
        }
        val pages: ArrayList<LessonTextPageModel> = arrayListOf()
        // Rebuilt from fullTextObjects on each build; a new list is created only for the first
        // token with a given key, and later tokens append to it.
        tokensMap = HashMap<String, ArrayList<TokenFinderHelper>>()
        for (i in fullTextObjects!!.getTextTokens().indices) {
            val textToken: LessonTextPageModel.TextToken = fullTextObjects!!.getTextTokens()[i]
            val tokenHelper = TokenFinderHelper(textToken)
            var tokenList: ArrayList<TokenFinderHelper>? = tokensMap!![getFilteredToken(textToken)]
            if (tokenList != null) {
                tokenList.add(tokenHelper)
            } else {
                tokenList = ArrayList()
                tokenList.add(tokenHelper)
            }
            tokensMap!![getFilteredToken(textToken)] = tokenList
        }

        val profile: ProfileModel? = RealmUtils.fetchUser(realm)
        if (profile != null && profile.isValid) {
            val languageCode: String? = profile.language
            if (languageCode == "ja" || languageCode == "zh") {
                // Same layout as other languages
            } else if (languageCode == "ar") {
                // Same layout as other languages
            }
        }

        var currentPageModel = LessonTextPageModel(true)
        // The first page loses its own header plus 50dp. Example: a 1000px height, a 200px header
        // and 50dp = 150px at density 3 leave 650px for text.
        val firstPageContentHeight: Float = parentHeight - (firstHeaderHeight + ViewsUtils.dpToPx(50))
        var currentContentHeight = firstPageContentHeight
        val lineCount: Int = textContainer!!.lineCount
        val fullText: CharSequence = textContainer!!.text
        // Offset in the layout text where the page being filled begins.
        var paragraphStart = 0
        // Unicode classes, as Android's regex always has them, so accented words (café) match.
        val regex = Pattern.compile("[\\w']+", Pattern.UNICODE_CHARACTER_CLASS)
        // Height mode walks the lines and closes a page at the first line whose bottom passes the
        // budget.
        if (!isSentenceMode) {
            var line = 0
            while (line < lineCount) {
                // Bottom of the line including its descent
                var elementHeight = if (line == lineCount - 1 && lineCount > 1) {
                    (textContainer!!.getLineBottom(line).toFloat() + textContainer!!.getLineDescent(line - 1)).toInt().toFloat()
                } else {
                    (textContainer!!.getLineBottom(line).toFloat() + textContainer!!.getLineDescent(line)).toInt().toFloat()
                }
                // elementHeight is measured from the top of the whole layout: the line's bottom
                // plus a descent (the previous line's for the last line) plus 17dp of slack. That
                // is why later budgets add the top of the line where the last page broke.
                elementHeight += ViewsUtils.dpToPx(17)
                if (elementHeight > currentContentHeight) {
                    // The overflowing line still ends this page: the text runs to that line's
                    // visible end, which drops trailing whitespace, and the next page starts at
                    // line + 1.
                    val paragraphEnd: Int = textContainer!!.getLineVisibleEnd(line)
                    val paragraphText: String = fullText.subSequence(paragraphStart, paragraphEnd).toString()

                    // region Trim
                    var st = 0
                    // Same rule as String.trim, stripping characters up to and including space
                    // from both ends; all-whitespace text leaves st = len + 1 and an empty page
                    // text.
                    var len = paragraphText.length - 1
                    var startFound = false
                    while (st <= len) {
                        val c = paragraphText[if (!startFound) st else len] <= ' '
                        if (!startFound) {
                            if (c) {
                                st++
                            } else {
                                startFound = true
                            }
                        } else {
                            if (!c) {
                                break
                            }
                            len--
                        }
                    }
                    // endregion

                    var spannedPageText: String = paragraphText.subSequence(st, len + 1).toString()
                    // After the trim the text never begins with a newline, so one is always
                    // prefixed, and the token offsets found next count it.
                    spannedPageText = if (spannedPageText.startsWith("\n")) spannedPageText else "\n$spannedPageText"
                    currentPageModel.pageText = spannedPageText
                    findTokenLocationsExtractor(regex, spannedPageText, currentPageModel)
                    pages.add(currentPageModel)
                    // Next budget is the page height less the other header, shifted by the top of
                    // the line that broke. Example: 1000px tall, a 100px header and a break at a
                    // line whose top is 600px give 1500px, which is 900px of layout below that
                    // line.
                    currentContentHeight = parentHeight - otherPagesHeaderHeight + textContainer!!.getLineTop(line)
                    currentPageModel = LessonTextPageModel(false)
                    // getLineStart(lineCount) is the end of the text, so a break on the last line
                    // leaves an empty remainder.
                    paragraphStart = textContainer!!.getLineStart(line + 1)
                }
                // Flushes what is left after the last break. This text is not trimmed, and an
                // empty remainder ends the loop without adding a page.
                if (line == lineCount - 1) {
                    // Once a page exists the remainder goes into a non-first page; otherwise the
                    // whole lesson fits on the first page.
                    if (pages.size > 0) currentPageModel = LessonTextPageModel(false)
                    val pageText: String =
                            fullText.subSequence(paragraphStart, textContainer!!.getLineVisibleEnd(line)).toString()
                    if (pageText.isEmpty()) break
                    val spannedPageText: String = if (pageText.startsWith("\n")) pageText else "\n$pageText"
                    currentPageModel.pageText = spannedPageText
                    findTokenLocationsExtractor(regex, spannedPageText, currentPageModel)
                    pages.add(currentPageModel)
                }
                line++
            }
        } else {
            // Sentence mode ignores heights, and each piece between markers becomes its own page.
            var pageContent = textContainer!!.text.toString()
            // Sentences are separated by the ***--*** marker added in getFullText
            val paragraphs: List<String> = "\\*\\*\\*--\\*\\*\\*".toRegex().split(pageContent, 0)
            // The marker after the last sentence leaves an empty final piece, which is removed
            // here.
            val paragraphString: Array<String> = paragraphs.dropLastWhile { it.isEmpty() }.toTypedArray()
            for (i in paragraphString.indices) {
                pageContent = paragraphString[i]
                // A piece that starts a new paragraph begins with the \n\n separator, so it gets
                // no extra newline.
                val spannedPageContent: String = if (pageContent.startsWith("\n")) pageContent else "\n$pageContent"
                currentPageModel.pageText = spannedPageContent
                findTokenLocationsExtractor(regex, spannedPageContent, currentPageModel)
                pages.add(currentPageModel)
                if (i < paragraphString.size - 1) {
                    // A sentence ends where the next one starts, and the last sentence gets no
                    // end. This indexes timestamps up to the page count, so it needs at least one
                    // timestamp per sentence page.
                    timestamps[i].end = timestamps[i + 1].start
                }
                if (i < timestamps.size) {
                    currentPageModel.timestamp = timestamps[i]
                }
                // When the following sentence starts at 0, this page is left with no timestamp.
                if (i < paragraphString.size - 1 &&
                        timestamps[i + 1].start != null && timestamps[i + 1].start == 0f) {
                    currentPageModel.timestamp = null
                }
                currentPageModel = LessonTextPageModel(false)
            }
        }
        // Closes the Realm opened in init, so the builder cannot load or build again.
        realm.close()
        return pages
    }

    /**
     * Lazily created holder for the token list that getFullText fills and build indexes.
     */
    class FullText {
        private var textTokens: ArrayList<LessonTextPageModel.TextToken>? = null
        internal fun getTextTokens(): ArrayList<LessonTextPageModel.TextToken> {
            if (textTokens == null) {
                textTokens = arrayListOf()
            }
            return textTokens!!
        }

    }

    /**
     * Wraps a token for the queues in tokensMap; setTokenData reads textToken and requires it to
     * be non-null.
     */
    class TokenFinderHelper(var textToken: LessonTextPageModel.TextToken?)
}
