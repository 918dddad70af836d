/*
 * Renders one lesson page across three text views that share the same page text and text settings:
 * the main view holds tappable word spans and yellow/blue word backgrounds, a second view draws
 * saved phrases, and a third draws at most one related-phrase highlight. Word, card and phrase
 * status is read from Realm while spans are rebuilt, and `renderPage` must run before anything
 * appears. A tap on a word goes through a clickable span into one of the `draw*Border` methods,
 * which update the selection state, re-render and report to the `TokensClickListener`. Related
 * phrases arrive from `PhraseService` and come into view once the same word is tapped again. A
 * custom text-selection action mode copies text or proposes a new phrase, sentence mode adds audio
 * playback and sentence translation, and `deallocateEverything` must be the last call made on the
 * manager.
 */
package com.torritra.lesson.content

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Rect
import android.graphics.Typeface
import android.net.Uri
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.Dimension
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import app.reader.lesson.content.spans.PhraseSpan
import app.reader.lesson.content.spans.RelatedPhraseSpan
import app.shared.widget.text.movement.ClickableSpanMovementMethod
import app.reader.lesson.content.spans.YellowBlueSpan
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ClippingMediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.FileDataSource
import com.torritra.TorriTraApplication
import com.torritra.R
import com.torritra.commons.controllers.TextToSpeechManager
import com.torritra.commons.network.RestClient
import com.torritra.commons.network.api.PhraseService
import com.torritra.commons.network.beans.requests.RequestTranslateModel
import com.torritra.commons.persistent.model.RelatedPhrase
import com.torritra.commons.persistent.model.TranslationGoogleModel
import com.torritra.lesson.content.helpers.CurrentRelatedPhrase
import com.torritra.lesson.content.helpers.LessonPhrase
import com.torritra.lesson.content.helpers.LessonTextPageModel
import com.torritra.lesson.content.helpers.SpanTokenHelper
import com.torritra.lesson.content.interfaces.LessonController
import com.torritra.lesson.content.interfaces.TokensClickListener
import com.torritra.lesson.ui.views.FixedTextView
import com.torritra.tooltips.ToolTipStep
import com.torritra.util.GlobalSettings
import com.torritra.util.LQAnalytics
import com.torritra.util.RealmUtils
import com.torritra.util.ViewsUtils
import io.realm.Realm
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.ArrayList
import java.util.HashMap

/**
 * Owns the span state for one page. The init block wires the views, the player and the phrase
 * list, the public render and cleanup methods drive redrawing, and `deallocateEverything` drops
 * every reference. Most methods use `!!` on the nullable constructor references, so after
 * deallocation they throw instead of doing nothing.
 */
@SuppressLint("DefaultLocale")
class LessonPageContentManager(
    private var fragmentView: View?,
    private var context: Context?,
    private var lessonController: LessonController?,
    private var textPageModel: LessonTextPageModel?,
    private var listener: TokensClickListener?,
    private val language: String,
    private val isSentenceMode: Boolean,
    val parentHeight: Int,
    private val pagePosition: Int
){
    /**
     * The main text view, which carries the clickable spans and the yellow/blue word backgrounds;
     * it is assigned in init before any other code reads it.
     */
    private lateinit var tvContent: FixedTextView
    /**
     * Phrase layer; its text color is set to transparent in init, so only what `PhraseSpan` draws
     * can be seen.
     */
    private lateinit var tvContentPhrases: FixedTextView
    /**
     * Related-phrase layer, also drawn in transparent text; it stays hidden unless a related
     * phrase is loaded.
     */
    private lateinit var tvContentRelatedPhrases: FixedTextView
    /**
     * One entry per PHRASE token on the page, rebuilt by `buildPhrasesList`; the `isActive` flags
     * inside it decide whether the words in a phrase get their own backgrounds.
     */
    private var phrases: ArrayList<LessonPhrase>? = null
    /**
     * Character range of the selected word, with the end clamped to the page length; -1 in both
     * fields means nothing is selected, and `buildYellowBlueBackgroundSpan` compares tokens
     * against this range to paint them blue.
     */
    private var selectedStartIndex = -1
    private var selectedEndIndex = -1
    /**
     * Last word tapped inside an active phrase; a second tap on the same token switches the
     * selection from that word to the whole phrase.
     */
    private var previousTokenPressed: LessonTextPageModel.TextToken? = null
    /**
     * Related phrases fetched for one word, together with whether their highlight is shown; null
     * hides the related layer.
     */
    private var currentRelatedPhrase: CurrentRelatedPhrase? = null
    /**
     * Token whose related-phrase request succeeded; a later tap on it while the highlight is
     * active turns the highlight off.
     */
    private var previousTokenRelatedPressed: LessonTextPageModel.TextToken? = null
    private var tvTranslateSentence: TextView? = null
    /**
     * Span of the related phrase found in the page text by `drawRelatedPhrase`, used for the
     * related-phrase tooltip position; null when no matching run of words was found.
     */
    private var relatedToken: LessonTextPageModel.TextToken? = null
    /**
     * Tokens returned by the controller for the page, which can include non-phrase types; only the
     * PHRASE ones become `phrases` entries or phrase spans.
     */
    private var phrasesTokens = ArrayList<LessonTextPageModel.TextToken>()
    /**
     * Each builder is a copy of the page text for one view, so its spans can be cleared and
     * redrawn without touching the others. All three stay null when the page model has no text.
     */
    private var contentSpan: SpannableStringBuilder? = null
    private var contentSpanPhrases: SpannableStringBuilder? = null
    private var contentSpanRelatedPhrases: SpannableStringBuilder? = null
    /**
     * Highlight color the main view had before init set it to transparent; the action mode
     * restores it only while a selection menu is showing.
     */
    private var defaultHighlightColor: Int = 0
    private var actionMode: ActionMode? = null // Need to save the current active or created action mode from the TextView
    /**
     * Created on first use by either network call and then reused.
     */
    private var phraseService: PhraseService? = null
    private var ivTtsSentence: View? = null
    /**
     * Built once in init and released in `deallocateEverything`; `playSection` falls back to
     * text-to-speech when it is null.
     */
    private var exoPlayer: ExoPlayer? = null
    private var audioSource: ProgressiveMediaSource? = null
    private var extractorsFactory: DefaultExtractorsFactory? = null

    /**
     * Menu for selected text in the main view. It offers copy, and adding a phrase only when the
     * selection stays within one sentence. `includedTokens` is filled as a side effect of
     * `selectedTextBelongsToPhrase`, so that check must run before the tokens are used.
     */
    private val customActionModeCallback = object : ActionMode.Callback {
        lateinit var includedTokens: ArrayList<LessonTextPageModel.TextToken>
        // When set, the next prepare call hides every menu item and returns false, then clears the
        // flag so the menu after that shows normally.
        private var isDialogOpen = false

        fun isDialogOpen(): Boolean {
            return isDialogOpen
        }

        fun setDialogOpen(dialogOpen: Boolean) {
            isDialogOpen = dialogOpen
        }

        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            // Inflate our menu from a resource file
            mode.menuInflater?.inflate(R.menu.menu_lesson_selection, menu)
            return true
        }

        // Runs each time the selection changes. It stores the mode so `dismissActionMode` can
        // close it, and makes the selection visible by restoring the default highlight color.
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            this@LessonPageContentManager.actionMode = mode
            tvContent.highlightColor = defaultHighlightColor
            val selectedContent = buildSelectedContent()
            val selectedTextBelongsToPhrase = selectedTextBelongsToPhrase(selectedContent)
            // Returning false here tells the framework the menu did not change, and all items are
            // hidden while a dialog is up.
            if (isDialogOpen) {
                for (j in 0 until menu.size()) {
                    val item = menu.getItem(j)
                    item.isVisible = false
                }
                isDialogOpen = false
                return false
            }
            // Only copy and add remain visible; add is also disabled when the selection crosses a
            // sentence boundary or covers no token.
            for (j in 0 until menu.size()) {
                val item = menu.getItem(j)
                if (item.itemId != R.id.action_copy && item.itemId != R.id.action_add_torritra)
                    item.isVisible = false
                if (item.itemId == R.id.action_add_torritra) {
                    item.isVisible = selectedTextBelongsToPhrase
                    item.isEnabled = selectedTextBelongsToPhrase
                }
                if (item.itemId == R.id.action_copy)
                    item.isVisible = true
            }
            // The tooltip is anchored on the whole selection, converted to screen coordinates by
            // `calculateCoordinatesForToken`.
            if (lessonController!!.canShowTooltip(ToolTipStep.CreatePhrase)) {
                lessonController!!.showTooltip(
                    ToolTipStep.CreatePhrase,
                    calculateCoordinatesForToken(selectedContent),
                    tvContent.windowToken,
                    0
                )
            }
            return true
        }

        // Returns true for the two handled items and false for anything else, so other items keep
        // their default handling.
        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.action_copy -> {
                    val selectedContent = buildSelectedContent()
                    val copiedText = selectedContent.text
                    val clipboard =
                        context!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clip = ClipData.newPlainText("copied text", copiedText)
                    // Assigning `primaryClip` calls `ClipboardManager.setPrimaryClip`; the mode is
                    // finished afterwards, which also hides the selection again through
                    // `onDestroyActionMode`.
                    clipboard.primaryClip = clip
                    mode.finish()
                    return true
                }
                // The sentence check is repeated here because the selection can change after
                // prepare ran, and it refreshes `includedTokens` for the call below.
                R.id.action_add_torritra -> {
                    val selectedText = buildSelectedContent()
                    if (selectedTextBelongsToPhrase(selectedText)) {
                        // For a single blue or yellow word this behaves like a tap and closes the
                        // mode itself; `dismissActionMode` then finds `actionMode` already null
                        // and does nothing.
                        drawSelectedTextPhrase(includedTokens)
                        dismissActionMode()
                    } else {
                        Toast.makeText(context, ViewsUtils.getStringWithCheck(context, R.string.ui_error), Toast.LENGTH_SHORT).show()
                    }
                    return true
                }
                else -> {
                }
            }
            return false
        }

        // Hides the selection highlight again; the null check keeps this from failing once
        // `deallocateEverything` has cleared the context.
        override fun onDestroyActionMode(mode: ActionMode) {
            if (context != null)
                tvContent.setHighlightColor(ContextCompat.getColor(context!!, R.color.transparent))
            actionMode = null
        }

        // Returns a token holding only text and character bounds, with no word id or sentence
        // index; callers use just these fields.
        private fun buildSelectedContent(): LessonTextPageModel.TextToken {
            // Without focus the whole text counts as selected
            var beginIndex = 0
            var endIndex = tvContent.text.length
            // Both selection ends can be -1 when there is no selection, and max(0, …) turns that
            // into an empty range at 0. A backward drag from 12 to 4 yields begin 4 and end 12.
            if (tvContent.isFocused) {
                val selectionStart = tvContent.selectionStart
                val selectionEnd = tvContent.selectionEnd
                beginIndex = Math.max(
                    0,
                    Math.min(selectionStart, selectionEnd)
                )
                endIndex = Math.max(
                    0,
                    Math.max(selectionStart, selectionEnd)
                )
            }
            val selectedText = tvContent.text.subSequence(
                beginIndex,
                endIndex
            )
            return LessonTextPageModel.TextToken.Builder().text(selectedText.toString()).startIndex(beginIndex).endIndex(endIndex).build()
        }

        // Collects every page token that overlaps the selection into `includedTokens`, in page
        // order.
        private fun selectedTextBelongsToPhrase(selectedTextToken: LessonTextPageModel.TextToken): Boolean {
            includedTokens = ArrayList()
            for (t in textPageModel?.textTokens ?: ArrayList()) {
                // Ends are exclusive, so a token that only touches the selection does not count.
                // For a selection 5..9, tokens 0..5 and 9..12 are not included.
                if (t.endIndex > selectedTextToken.startIndex && t.startIndex < selectedTextToken.endIndex)
                    includedTokens.add(t)
            }
            // Only the first and last overlapping tokens are compared. A selection spanning tokens
            // from sentence 3 to sentence 4 returns false, and an empty overlap also returns
            // false.
            return includedTokens.size > 0 && includedTokens[0].sentenceIndex == includedTokens[includedTokens.size - 1].sentenceIndex
        }
    }

    /**
     * Runs once when the manager is created: it picks the view set for the mode, gives all three
     * text views the same text settings, builds the player, copies the page text and builds the
     * phrase list. Nothing is drawn until `renderPage` is called.
     */
    init {

        // Sentence mode and page mode use different view ids inside the same fragment layout. The
        // `!!` here throws if the fragment view is null.
        tvContent = fragmentView!!.findViewById(if (isSentenceMode) R.id.text_container_sentence else R.id.text_container)
        tvContentPhrases = fragmentView!!.findViewById(if (isSentenceMode) R.id.phrases_container_sentence else R.id.phrases_container)
        tvContentRelatedPhrases = fragmentView!!.findViewById(if (isSentenceMode) R.id.related_container_sentence else R.id.related_container)

        // Shows one of the two containers and hides the other, so only the views chosen above are
        // visible.
        if (isSentenceMode) {
            fragmentView?.findViewById<View>(R.id.view_sentence_mode)?.visibility = View.VISIBLE
            fragmentView?.findViewById<View>(R.id.view_inner)?.visibility = View.GONE
        } else {
            fragmentView?.findViewById<View>(R.id.view_sentence_mode)?.visibility = View.GONE
            fragmentView?.findViewById<View>(R.id.view_inner)?.visibility = View.VISIBLE
        }

        ivTtsSentence = fragmentView!!.findViewById(R.id.iv_tts_sentence)
        tvTranslateSentence = fragmentView!!.findViewById(R.id.tv_translate_sentence)
        if (isSentenceMode) {
            ivTtsSentence!!.visibility = View.VISIBLE
            tvTranslateSentence!!.visibility = View.VISIBLE
            ivTtsSentence!!.setOnClickListener { playSection() }
            // `use` closes the Realm instance when the block ends. `fetchUser` must return a user
            // here, or `!!` throws during construction.
            Realm.getDefaultInstance().use { realm ->
                val canCreateLingQs = RealmUtils.fetchUser(realm)!!.canCreateLingQs()
                tvTranslateSentence!!.setOnClickListener(TranslateOrUpgradeClickListener(canCreateLingQs, this))
                if (!canCreateLingQs)
                    tvTranslateSentence!!.text = "Upgrade to Premium to have access to the sentence translation."
            }
        }

        // Loaded from assets for every manager, and applied to the three views only when
        // `GlobalSettings.lessonFont` is on.
        val bariolTypeface = Typeface.createFromAsset(context!!.assets, "bariol_regular.ttf")

        tvContent.typeface = if (!GlobalSettings.lessonFont) Typeface.DEFAULT else bariolTypeface
        // `lineHeight` is read before the text size and line spacing below are applied, so the
        // offset comes from the view's previous metrics; moving this line after them changes the
        // padding.
        tvContent.setPadding(0, -tvContent.lineHeight * 2, 0, 0)
        tvContent.setLineSpacing(ViewsUtils.spToPx(17), 1f)
        tvContent.setTextSize(Dimension.SP, GlobalSettings.lessonFontSize.toFloat())
        tvContent.setTextColor(ViewsUtils.getColorFromAttr(this.context, R.attr.primaryTextColor))
        // Auto-size runs from 12sp up to the user's font size in 1sp steps. Sentence mode keeps
        // the fixed size set above.
        if (!isSentenceMode) {
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                tvContent,
                12,
                GlobalSettings.lessonFontSize,
                1,
                Dimension.SP
            )
        }
        // With no transformation method and `ClickableSpanMovementMethod`, taps on the main view
        // reach the clickable spans added by `buildYellowBlueClickableSpan`.
        tvContent.transformationMethod = null
        tvContent.movementMethod = ClickableSpanMovementMethod.instance
        tvContent.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // Saved before being replaced with transparent so `onPrepareActionMode` can restore it
        // while a selection menu is open.
        defaultHighlightColor = tvContent.highlightColor
        tvContent.setHighlightColor(ContextCompat.getColor(context!!, R.color.transparent))
        // Connects the selection menu defined above to the main view.
        tvContent.customSelectionActionModeCallback = customActionModeCallback

        tvContentPhrases.typeface = if (!GlobalSettings.lessonFont) Typeface.DEFAULT else bariolTypeface
        tvContentPhrases.setPadding(0, -tvContentPhrases.lineHeight * 2, 0, 0)
        tvContentPhrases.setLineSpacing(ViewsUtils.spToPx(17), 1f)
        tvContentPhrases.setTextSize(Dimension.SP, GlobalSettings.lessonFontSize.toFloat())
        if (!isSentenceMode) {
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                tvContentPhrases,
                12,
                GlobalSettings.lessonFontSize,
                1,
                Dimension.SP
            )
        }
        // The phrase layer repeats the main view's typeface, size, padding and spacing so its text
        // wraps the same way; only its glyph color differs.
        tvContentPhrases.setTextColor(ContextCompat.getColor(context!!, R.color.transparent))
        tvContentPhrases.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        tvContentRelatedPhrases.typeface = if (!GlobalSettings.lessonFont) Typeface.DEFAULT else bariolTypeface
        tvContentRelatedPhrases.setPadding(0, -tvContentRelatedPhrases.lineHeight * 2, 0, 0)
        tvContentRelatedPhrases.setLineSpacing(ViewsUtils.spToPx(17), 1f)
        tvContentRelatedPhrases.setTextSize(Dimension.SP, GlobalSettings.lessonFontSize.toFloat())
        tvContentRelatedPhrases.setTextColor(ContextCompat.getColor(context!!, R.color.transparent))
        if (!isSentenceMode) {
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                tvContentRelatedPhrases,
                12,
                GlobalSettings.lessonFontSize,
                1,
                Dimension.SP
            )
        }
        tvContentRelatedPhrases.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        // A bandwidth meter and an adaptive track selector are passed to the player builder;
        // playback itself is set up in `playSection`.
        val bandwidthMeter = DefaultBandwidthMeter.Builder(context!!).build()
        val videoTrackSelectionFactory = AdaptiveTrackSelection.Factory()
        val trackSelector = DefaultTrackSelector(context!!, videoTrackSelectionFactory)
        exoPlayer = ExoPlayer.Builder(context!!).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build()
        extractorsFactory = DefaultExtractorsFactory()

        // Without page text the three builders stay null, and every later `?.` span call on them
        // does nothing.
        val text = textPageModel?.pageText
        if (text != null) {
            contentSpan = SpannableStringBuilder(text)
            contentSpanPhrases = SpannableStringBuilder(text)
            contentSpanRelatedPhrases = SpannableStringBuilder(text)
        }

        // The related layer stays hidden until `renderRelatedPhrase` has something to show.
        tvContentRelatedPhrases.visibility = View.GONE
        buildPhrasesList()
    }

    /**
     * Returns style data for a phrase token only when Realm holds a phrase card for its lowercase
     * text and the token is one of the entries in `phrases`; otherwise null, and no phrase span is
     * drawn.
     */
    private fun buildPhraseBackgroundSpan(token: LessonTextPageModel.TextToken): SpanTokenHelper? {
        return Realm.getDefaultInstance().use { realm ->
            val cardModel =
                    RealmUtils.fetchCard(
                        realm,
                        token.text!!.lowercase(),
                        language
                    )

            // A card that exists but is not a phrase also gives null.
            if (cardModel != null && cardModel.isPhrase) {
                val color = cardModel.getPhraseStatusColor(context!!)
                // The active flag is copied from the matching `LessonPhrase`, so the span reflects
                // whether that phrase is currently selected.
                val phraseHook = fetchPhrase(token)

                if (phraseHook != null) {
                    val helper = SpanTokenHelper()
                    helper.color = color
                    helper.borderColor = ViewsUtils.getColorFromAttr(
                        this.context,
                        R.attr.phraseBorderColor
                    )
                    helper.token = token
                    helper.isActive = phraseHook.isActive
                    helper
                } else
                    null
            } else
                null
        }
    }

    /**
     * Rebuilds `phrases` from the controller's tokens, resetting every phrase to inactive and
     * numbering the entries 0, 1, 2… in list order.
     */
    private fun buildPhrasesList() {
        // Replaces `phrasesTokens`, which `drawPhrasesSpans` reads on the next render.
        phrasesTokens = lessonController!!.buildLessonPhrases(textPageModel?.textTokens)

        phrases = ArrayList()
        for (t in phrasesTokens) {
            if (t.type === LessonTextPageModel.TextToken.TokenType.PHRASE) {
                val phrase = LessonPhrase()
                phrase.isActive = false
                phrase.phrase = t
                phrase.index = phrases!!.size
                phrases!!.add(phrase)
            }
        }
        // For each phrase, gathers the non-phrase page tokens lying inside it. `childrenTokens` is
        // keyed by lowercase text, so for "by and by" the map holds "by" and "and" (the later "by"
        // wins), while `orderedTextTokens` keeps all three in page order.
        for (s in phrases!!) {
            val childrenTokens = HashMap<String, LessonTextPageModel.TextToken>()
            val orderedTextTokens = ArrayList<LessonTextPageModel.TextToken>()
            for (y in textPageModel?.textTokens ?: ArrayList()) {
                if (isTokenInsideThisPhrase(s.phrase!!, y)) {
                    if (y.type !== LessonTextPageModel.TextToken.TokenType.PHRASE) {
                        childrenTokens[y.text!!.lowercase()] = y
                        orderedTextTokens.add(y)
                    }
                }
            }
            s.orderedTextTokens = orderedTextTokens
            s.childrenTokens = childrenTokens
        }
    }

    /**
     * Always returns a helper, with the related-phrase highlight color, a border from the
     * secondary text color, and the given active flag.
     */
    private fun buildRelatedPhraseBackgroundSpan(
        token: LessonTextPageModel.TextToken,
        isActive: Boolean
    ): SpanTokenHelper {
        val helper = SpanTokenHelper()
        helper.color =
                ViewsUtils.getColorFromAttr(
                    context,
                    R.attr.relatedPhraseHighlightColor
                )
        helper.borderColor = ViewsUtils.getColorFromAttr(context, R.attr.secondaryTextColor)
        helper.token = token
        helper.isActive = isActive
        return helper
    }

    /**
     * Chooses the background for a single word. A word without a card gets its word status color,
     * or the blue color when it is the selected range. A word with a card gets the card status
     * color and status. A word inside an inactive phrase, a phrase word, or a word missing from
     * Realm gets null.
     */
    private fun buildYellowBlueBackgroundSpan(token: LessonTextPageModel.TextToken): SpanTokenHelper? {
        return Realm.getDefaultInstance().use { realm ->
            val wordModelLocal =
                    RealmUtils.fetchWord(realm, token.text!!.lowercase(), language)
            // This branch handles a word with no card.
            if (wordModelLocal != null && !wordModelLocal.isPhrase && !wordModelLocal.hasCard()) {
                var color = wordModelLocal.getStatusColor(
                    context!!
                )

                // Words inside an inactive phrase get no background
                for (p in phrases!!) {
                    // The map lookup only narrows the search; `isTokenInsideThisPhrase` confirms
                    // the position. A token inside an active phrase goes on to the next phrase and
                    // keeps its color.
                    if (p.childrenTokens!![token.text!!.lowercase()] != null) {
                        if (isTokenInsideThisPhrase(p.phrase!!, token) && !p.isActive) {
                            // The transparent resource id is used as a marker that the word gets
                            // no span; the check below tests for this marker.
                            color = R.color.transparent
                            break
                        }
                    }
                }

                if (color != R.color.transparent) {
                    val helper = SpanTokenHelper()
                    // The exact character range is compared, so a second occurrence of the same
                    // word elsewhere on the page keeps its status color.
                    if (selectedStartIndex == token.startIndex && selectedEndIndex == token.endIndex) {
                        helper.color =
                                ViewsUtils.getColorFromAttr(
                                    this.context,
                                    R.attr.blueWordColor
                                )
                    } else
                        helper.color = color
                    helper.borderColor = ViewsUtils.getColorFromAttr(
                        this.context,
                        R.attr.blueWordBorderColor
                    )
                    helper.token = token
                    helper
                } else
                    null
            } else {
                // This branch handles a word with a card: the card's color, status and a yellow
                // border, subject to the same inactive-phrase rule.
                if (wordModelLocal != null && !wordModelLocal.isPhrase && wordModelLocal.hasCard()) { // Card
                    val cardModel =
                            RealmUtils.fetchCard(realm, wordModelLocal.text!!.lowercase(), language)
                    if (cardModel != null) {
                        var color = cardModel.getCardStatusColor(
                            context!!
                        )

                        for (p in phrases!!) {
                            if (p.childrenTokens!![token.text!!.lowercase()] != null) {
                                if (isTokenInsideThisPhrase(p.phrase!!, token) && !p.isActive) {
                                    color = R.color.transparent
                                    break
                                }
                            }
                        }

                        if (color != R.color.transparent) {
                            val helper = SpanTokenHelper()
                            helper.color = color
                            helper.borderColor = ViewsUtils.getColorFromAttr(
                                this.context,
                                R.attr.yellowWordBorderColor
                            )
                            helper.token = token
                            // The status is handed to `YellowBlueSpan` through `helper.status` in
                            // `drawYellowBlueSpans`.
                            helper.status = cardModel.calculateCardStatus()
                            helper
                        } else
                            null
                    } else
                        null
                } else
                    null
            }
        }
    }

    /**
     * Adds a tap handler to `contentSpan` over the word's own range, with separate handlers for
     * blue words (no card) and yellow words (card); phrases and unknown words get none. Each
     * handler looks at the word's phrase membership at the moment of the tap, not at the moment
     * the span was added.
     */
    private fun buildYellowBlueClickableSpan(token: LessonTextPageModel.TextToken) {
        Realm.getDefaultInstance().use { realm ->
            val wordModel =
                    RealmUtils.fetchWord(
                        realm,
                        token.text!!.lowercase(),
                        language
                    )
            // Clamps the span to the text. For a page of 40 characters, a token of 41..43 becomes
            // 40..40, so `setSpan` gets a valid empty range.
            val finalEndIndex =
                if (token.endIndex >= textPageModel!!.pageText!!.length) textPageModel!!.pageText!!.length else token.endIndex
            val finalStartIndex =
                if (token.startIndex > finalEndIndex) finalEndIndex else token.startIndex

            // Blue-word handler. For a word inside a phrase, the first tap activates the phrase,
            // the second selects the word, and later taps on the same token select the phrase
            // again. A word outside any phrase is selected on every tap.
            if (wordModel != null && !wordModel.isPhrase && !wordModel.hasCard()) {
                contentSpan?.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        widget.invalidate()

                        // `found` tells whether a containing phrase matched; the first phrase that
                        // matches decides what happens.
                        var found = false
                        for (s in phrases!!) {
                            if (s.childrenTokens!![token.text!!.lowercase()] != null && isTokenInsideThisPhrase(s.phrase!!, token) && s.isActive) {
                                found = true
                                // The phrase stays active when the word is drawn, because
                                // `resetSpanValues` is not called on this path.
                                if (previousTokenPressed != null && token == previousTokenPressed) {
                                    resetSpanValues()
                                    drawPhraseBorder(token)
                                } else
                                    drawBlueWordBorder(token)
                                previousTokenPressed = token
                                break
                            } else if (s.childrenTokens!![token.text!!.lowercase()] != null && isTokenInsideThisPhrase(s.phrase!!, token) && !s.isActive) {
                                found = true
                                resetSpanValues()
                                drawPhraseBorder(token)
                                break
                            }
                        }
                        // Not inside any phrase: the previous selection is cleared and this word
                        // is selected.
                        if (!found) {
                            resetSpanValues()
                            drawBlueWordBorder(token)
                        }
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        ds.isUnderlineText = false
                    }
                }, finalStartIndex, finalEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else {
                // Yellow-word handler, with the same tap order as the blue handler but drawing
                // through `drawYellowWordBorder`.
                if (wordModel != null && !wordModel.isPhrase && wordModel.hasCard()) {

                    contentSpan?.setSpan(object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            widget.invalidate()
                            var found = false
                            for (s in phrases!!) {
                                if (s.childrenTokens!![token.text!!.lowercase()] != null && isTokenInsideThisPhrase(s.phrase!!, token) && s.isActive) {
                                    found = true
                                    if (previousTokenPressed != null && token == previousTokenPressed) {
                                        resetSpanValues()
                                        drawPhraseBorder(token)
                                    } else
                                        drawYellowWordBorder(token)
                                    previousTokenPressed = token
                                    break
                                } else if (s.childrenTokens!![token.text!!.lowercase()] != null && isTokenInsideThisPhrase(s.phrase!!, token) && !s.isActive) {
                                    found = true
                                    resetSpanValues()
                                    drawPhraseBorder(token)
                                    break
                                }
                            }
                            if (!found) {
                                resetSpanValues()
                                drawYellowWordBorder(token)
                            }
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            ds.isUnderlineText = false
                        }
                    }, finalStartIndex, finalEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }
    }

    /**
     * Converts a token's character range into a screen rectangle for tooltips and listener y
     * positions. It returns an empty Rect when the view has no layout yet. Only the first line of
     * the token is used, so a token that wraps gets the height of its first line.
     */
    private fun calculateCoordinatesForToken(token: LessonTextPageModel.TextToken): Rect {
        val lineRect = Rect()
        val layout = tvContent.layout ?: return lineRect
        val startIndex = token.startIndex
        val endIndex =
            if (token.endIndex >= textPageModel!!.pageText!!.length)
                textPageModel!!.pageText!!.length
            else
                token.endIndex

        // Horizontal offsets inside the layout, taken at the start and at the clamped end of the
        // token.
        val horizontalStart = layout.getPrimaryHorizontal(startIndex).toDouble()
        val horizontalEnd =
            layout.getPrimaryHorizontal(endIndex).toDouble()

        val lineStart = layout.getLineForOffset(startIndex)
        val lineEnd = layout.getLineForOffset(endIndex)

        layout.getLineBounds(lineStart, lineRect)

        // Translate the line bounds into screen coordinates
        val location = IntArray(2)
        tvContent.getLocationOnScreen(location)
        // The window position of the view is shifted by its scroll and top padding, so that layout
        // coordinates map onto the screen.
        location[1] =
                location[1] - tvContent.scrollY + tvContent.compoundPaddingTop

        lineRect.top += location[1]
        lineRect.bottom += location[1]
        lineRect.left +=
                (location[0] + horizontalStart + tvContent.compoundPaddingLeft - tvContent.scrollX).toInt()
        // The width is the end offset minus the start offset. With line left 0, window x 10, left
        // padding 4, start 30 and end 90, left = 44 and right = 104.
        lineRect.right = (lineRect.left + (horizontalEnd - horizontalStart)).toInt()

        // The top is raised by the span's vertical padding plus 8dp. The bottom is lowered by
        // 17dp, then raised again by that padding plus 8dp.
        return Rect(
            lineRect.left,
            (lineRect.top - YellowBlueSpan.verticalPadding - ViewsUtils.dpToPx(8)).toInt(),
            lineRect.right,
            (lineRect.bottom - ViewsUtils.dpToPx(17) + YellowBlueSpan.verticalPadding + ViewsUtils.dpToPx(
                8
            )).toInt()
        )
    }

    /**
     * Selects a blue word and reports it through `blueWordClicked`. Taps on the same word cycle:
     * the first selects it and starts a related-phrase request; if phrases came back, the second
     * shows the related highlight and reports `relatedPhraseClicked` instead; the third hides the
     * highlight and selects the word again.
     */
    private fun drawBlueWordBorder(token: LessonTextPageModel.TextToken?) {
        if (token != null) {
            val yPosition = calculateCoordinatesForToken(token).top

            // The related phrase was loaded for this token but is not shown yet, so the word
            // selection is cleared and the related highlight is shown instead.
            if (currentRelatedPhrase != null && currentRelatedPhrase!!.originalToken == token && !currentRelatedPhrase!!.isActive) {
                selectedStartIndex = -1
                selectedEndIndex = -1
                reRender()
                currentRelatedPhrase!!.isActive = true
                renderRelatedPhrase()
                val relatedPhrases = currentRelatedPhrase!!.relatedPhrases
                if (relatedPhrases != null)
                    listener!!.relatedPhraseClicked(relatedPhrases, yPosition)
                return
            }

            val previousTokenRelatedPressedLocal = previousTokenRelatedPressed
            // The highlight is showing for this token, so it is turned off and the word is
            // selected again without a new request.
            if (currentRelatedPhrase != null && previousTokenRelatedPressedLocal != null && token == previousTokenRelatedPressedLocal) {
                currentRelatedPhrase!!.isActive = false
                renderRelatedPhrase()
            } else if (!isTokenInsideSomePhrase(token))
                fetchRelatedPhrasesForWord(token)

            // The end is clamped to the page length so that it matches the clamped range
            // `buildYellowBlueBackgroundSpan` compares against.
            selectedStartIndex = token.startIndex
            selectedEndIndex =
                    if (token.endIndex >= textPageModel!!.pageText!!.length) textPageModel!!.pageText!!.length else token.endIndex

            reRender()

            val word = token.text
            if (word != null) {
                // The token's own index is reported, together with the top of its rectangle
                // measured before re-rendering.
                listener!!.blueWordClicked(word, token.index, yPosition)
            }
        }
    }

    /**
     * Activates the phrase containing the token, re-renders so its words lose their own
     * backgrounds, and reports the phrase text through `yellowWordClicked` with the tapped word's
     * index.
     */
    private fun drawPhraseBorder(token: LessonTextPageModel.TextToken?) {
        if (token != null) {
            val phraseHook = extractParentPhraseByToken(token)
            if (phraseHook != null) {
                // Nothing happens unless the token text is among the phrase's child words.
                if (phraseHook.childrenTokens!![token.text!!.lowercase()] != null) {
                    phraseHook.isActive = true
                    reRender()

                    val yPosition = calculateCoordinatesForToken(token).top
                    val word = phraseHook.phrase!!.text

                    if (word != null) {
                        listener!!.yellowWordClicked(word, token.index, yPosition)
                    }
                }
            }
        }
    }

    /**
     * Adds one `PhraseSpan` per phrase token that has a phrase card; phrases without a card are
     * left undrawn.
     */
    private fun drawPhrasesSpans() {
        for (i in phrasesTokens.indices) {
            val token = phrasesTokens[i]
            if (token.type !== LessonTextPageModel.TextToken.TokenType.PUNCT && token.type === LessonTextPageModel.TextToken.TokenType.PHRASE) {
                val helper = buildPhraseBackgroundSpan(token)
                if (helper != null) {
                    val span = PhraseSpan(this.tvContentPhrases, language, helper)
                    // Each span covers the whole text and takes the token it belongs to through
                    // the helper, so several phrase spans share the same range.
                    contentSpanPhrases?.setSpan(
                        span,
                        0,
                        textPageModel!!.pageText!!.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }
        }
    }

    /**
     * Finds where the longest related term occurs in the page text and, if that occurrence
     * contains the word the phrases were fetched for, draws one related highlight across it. Terms
     * are matched as whole tokens in page order, case-insensitively.
     */
    private fun drawRelatedPhrase() {
        val relatedPhrases = currentRelatedPhrase!!.relatedPhrases
        var biggestSentence = ""
        for (phrase in relatedPhrases!!) {
            if (phrase.normalizedTerm!!.length > biggestSentence.length)
                biggestSentence = phrase.normalizedTerm!!
        }
        relatedToken = null

        // "take care of" splits into three words, and `matchedWords` counts how many of them the
        // current run of tokens has matched.
        val biggestSentenceSplitted = biggestSentence.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val phraseTokens = ArrayList<LessonTextPageModel.TextToken>()
        val sentence = StringBuilder()
        var matchedWords = 0
        for ((tokenIndex, token) in (textPageModel?.textTokens ?: ArrayList()).withIndex()) {
            // Every page token, punctuation included, is compared, so a punctuation token between
            // two words breaks the run.
            val keepBuilding = matchedWords < biggestSentenceSplitted.size && token.text!!.lowercase() == biggestSentenceSplitted[matchedWords].lowercase()
            if (keepBuilding) {
                phraseTokens.add(token)
                sentence.append(token.text!!.lowercase()).append(" ")
                matchedWords++
            }

            // A run is checked when it breaks or when the last token is reached. For page tokens
            // "we", "take", "care", "of", "it", the run "take care of" is complete when "it" fails
            // to match.
            if ((!keepBuilding || tokenIndex == (textPageModel?.textTokens?.size ?: 0) - 1) && sentence.toString().trim { it <= ' ' } == biggestSentence) {
                var found = false
                for (to in phraseTokens) {
                    // A complete run elsewhere on the page is skipped unless it contains the
                    // original token, and the scan goes on to find the occurrence next to the
                    // tapped word.
                    if (to == currentRelatedPhrase!!.originalToken) {
                        relatedToken = LessonTextPageModel.TextToken.Builder().text(biggestSentence)
                            .startIndex(phraseTokens[0].startIndex)
                            .endIndex(phraseTokens[phraseTokens.size - 1].endIndex).wordId(0)
                            .type(LessonTextPageModel.TextToken.TokenType.PHRASE).build()
                        found = true
                        break
                    }
                }
                if (found)
                    break
                else {
                    sentence.delete(0, sentence.length)
                    phraseTokens.clear()
                    matchedWords = 0
                }
            } else if (!keepBuilding) {
                sentence.delete(0, sentence.length)
                phraseTokens.clear()
                matchedWords = 0
                // The token that broke the run may start the term anew.
                if (token.text!!.lowercase() == biggestSentenceSplitted.getOrNull(0)?.lowercase()) {
                    phraseTokens.add(token)
                    sentence.append(token.text!!.lowercase()).append(" ")
                    matchedWords++
                }
            }
        }

        // Without a matching run, the builder has already been cleared by `renderRelatedPhrase`
        // and the layer shows no highlight.
        if (relatedToken != null) {
            val helper =
                    buildRelatedPhraseBackgroundSpan(
                        relatedToken!!,
                        currentRelatedPhrase!!.isActive
                    )
            val span = RelatedPhraseSpan(this.tvContentRelatedPhrases, language, helper)
            this.contentSpanRelatedPhrases?.setSpan(
                span,
                0,
                textPageModel!!.pageText!!.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            // The tooltip is anchored on the related token's rectangle; the layout must exist, or
            // `calculateCoordinatesForToken` returns an empty Rect.
            if (lessonController != null && lessonController!!.canShowTooltip(ToolTipStep.RelatedPhrase)) {
                val rect = getRelatedPhrase()
                if (rect != null)
                    lessonController!!.showTooltip(
                        ToolTipStep.RelatedPhrase,
                        rect,
                        tvContent.windowToken,
                        0
                    )
            }
        }
    }

    /**
     * Handles the add action for the tokens overlapping a selection. A single blue or yellow word
     * is treated as a tap on it. Any other selection is reported through `createdPhrase` as its
     * token texts joined by single spaces.
     */
    private fun drawSelectedTextPhrase(includedTokens: ArrayList<LessonTextPageModel.TextToken>?) {
        if (includedTokens != null && includedTokens.size == 1) {
            val token = includedTokens[0]
            // The `return` statements inside `use` leave the whole method, and `use` still closes
            // Realm on the way out.
            Realm.getDefaultInstance().use { realm ->
                val wordModel =
                        RealmUtils.fetchWord(
                            realm,
                            token.text!!.lowercase(),
                            language
                        )
                if (wordModel != null && !wordModel.isPhrase && !wordModel.hasCard()) {
                    drawBlueWordBorder(token)
                    dismissActionMode()
                    return
                } else if (wordModel != null && !wordModel.isPhrase && wordModel.hasCard()) {
                    drawYellowWordBorder(token)
                    dismissActionMode()
                    return
                }
            }
        }
        // Also reached for a single token that is neither a blue nor a yellow word, which is
        // reported as a one-word phrase.
        if (includedTokens != null) {
            val newPhraseText = StringBuilder()
            for (p in includedTokens) {
                newPhraseText.append(p.text).append(" ")
            }

            // With several tokens, the y position is the top of the last token; a single token
            // reports 0.
            val initialCoordinates: Int = if (includedTokens.size > 1) {
                val token = includedTokens[includedTokens.size - 1]
                calculateCoordinatesForToken(token).top
            } else
                0
            listener!!.createdPhrase(newPhraseText.toString().trim { it <= ' ' }, initialCoordinates)
        }
    }

    /**
     * For each page token that is neither punctuation nor a phrase, adds its tap handler and, when
     * the word has a background, a `YellowBlueSpan`. The selected range is passed as well, so the
     * spans reflect the current selection.
     */
    private fun drawYellowBlueSpans() {
        for (t in textPageModel?.textTokens ?: ArrayList()) {
            if (t.type !== LessonTextPageModel.TextToken.TokenType.PUNCT) {
                if (t.type !== LessonTextPageModel.TextToken.TokenType.PHRASE) {
                    // The click span is added even when the word gets no background, so words
                    // inside inactive phrases stay tappable.
                    buildYellowBlueClickableSpan(t)
                    val helper = buildYellowBlueBackgroundSpan(t)
                    if (helper != null) {
                        val span = YellowBlueSpan(
                            this.tvContent,
                            language,
                            helper,
                            selectedStartIndex,
                            selectedEndIndex,
                            helper.status
                        )
                        // Like the phrase spans, every background span covers the whole text and
                        // carries its token in the helper.
                        contentSpan?.setSpan(
                            span,
                            0,
                            textPageModel!!.pageText!!.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                }
            }
        }
    }

    /**
     * Selects a yellow word, or a token whose card is a phrase, and reports it through
     * `yellowWordClicked`. For a phrase card, the index of the phrase's first word is reported.
     * Yellow words outside phrases get the same related-phrase cycle as `drawBlueWordBorder`.
     */
    private fun drawYellowWordBorder(token: LessonTextPageModel.TextToken?) {
        if (token != null) {
            // Becomes the index of the first word of the phrase when the card is a phrase with
            // child words.
            var finalIndex = token.index
            val yPosition = calculateCoordinatesForToken(token).top
            var type = token.type
            Realm.getDefaultInstance().use { realm ->
                val cardModel =
                        RealmUtils.fetchCard(
                            realm,
                            token.text!!.lowercase(),
                            language
                        )
                // The card decides the type; without a card the token keeps its own type and
                // neither branch below applies.
                if (cardModel != null)
                    type =
                            if (cardModel.isPhrase) LessonTextPageModel.TextToken.TokenType.PHRASE else LessonTextPageModel.TextToken.TokenType.YELLOW_WORD

                // `fetchPhrase` compares whole tokens, so only a phrase token from `phrases` finds
                // its entry.
                if (type === LessonTextPageModel.TextToken.TokenType.PHRASE) {
                    val hook = fetchPhrase(token)
                    if (hook != null && hook.orderedTextTokens != null && hook.orderedTextTokens!!.size > 0) {
                        finalIndex = hook.orderedTextTokens!![0].index
                    }
                }

                // Same as the blue-word case: a loaded but hidden related phrase for this token is
                // shown instead of selecting the word; the `return` also closes Realm.
                if (type === LessonTextPageModel.TextToken.TokenType.YELLOW_WORD && !isTokenInsideSomePhrase(token)) {
                    if (currentRelatedPhrase != null && currentRelatedPhrase!!.originalToken == token && !currentRelatedPhrase!!.isActive) {
                        selectedStartIndex = -1
                        selectedEndIndex = -1
                        reRender()
                        currentRelatedPhrase!!.isActive = true
                        renderRelatedPhrase()
                        val relatedPhrases = currentRelatedPhrase!!.relatedPhrases
                        if (relatedPhrases != null)
                            listener!!.relatedPhraseClicked(relatedPhrases, yPosition)
                        return
                    }
                }

                // Unlike the check above, this one applies to words inside phrases too, though a
                // new request is only made for words outside phrases.
                if (type === LessonTextPageModel.TextToken.TokenType.YELLOW_WORD) {
                    val previousTokenRelatedPressedLocal = previousTokenRelatedPressed
                    if (currentRelatedPhrase != null && previousTokenRelatedPressedLocal != null && token == previousTokenRelatedPressedLocal) {
                        currentRelatedPhrase!!.isActive = false
                        renderRelatedPhrase()
                    } else if (!isTokenInsideSomePhrase(token))
                        fetchRelatedPhrasesForWord(token)
                }

                selectedStartIndex = token.startIndex
                selectedEndIndex =
                        if (token.endIndex >= textPageModel!!.pageText!!.length) textPageModel!!.pageText!!.length else token.endIndex

                reRender()
                // The text of the tapped token is reported, with `finalIndex` pointing at the
                // phrase's first word for phrase cards.
                listener!!.yellowWordClicked(token.text, finalIndex, yPosition)
            }
        }
    }

    /**
     * Returns the first phrase whose child words include the token's text and whose range contains
     * the token, or null.
     */
    private fun extractParentPhraseByToken(token: LessonTextPageModel.TextToken): LessonPhrase? {
        for (f in phrases!!) {
            if (f.childrenTokens!![token.text!!.lowercase()] != null && isTokenInsideThisPhrase(f.phrase!!, token))
                return f
        }
        return null
    }

    /**
     * Finds the entry whose phrase token equals the given token, or null; a word token never
     * matches.
     */
    private fun fetchPhrase(token: LessonTextPageModel.TextToken): LessonPhrase? {
        for (f in phrases!!) {
            if (f.phrase == token)
                return f
        }
        return null
    }

    /**
     * Clears any current related phrase, hides its layer, then asks the server for related phrases
     * of the word within a window of its sentence. Only a successful non-empty reply stores a new
     * `CurrentRelatedPhrase`, inactive, for this token.
     */
    private fun fetchRelatedPhrasesForWord(token: LessonTextPageModel.TextToken) {
        // Cleared first, so a reply for an earlier word cannot be shown next to this one.
        currentRelatedPhrase = null
        previousTokenRelatedPressed = null
        renderRelatedPhrase()
        if (phraseService == null)
            phraseService = RestClient.getInstance().retrofit.create(PhraseService::class.java)

        val sentenceWords = ArrayList<String>()
        for (t in textPageModel?.textTokens ?: ArrayList()) {
            if (t.sentenceIndex == token.sentenceIndex)
                sentenceWords.add(t.text!!.lowercase())
        }

        // `indexInSentence` is 1-based, as the `(i + 1)` check below shows, and the window
        // positions are 0-based.
        var startPosition = token.indexInSentence - 1
        var endPosition = token.indexInSentence - 1
        // Only the last pass counts, so the window reaches four words on each side, clamped to the
        // sentence. For word 2 in a 10-word sentence: start = max(0, 2 − 5) = 0 and end = min(9, 1
        // + 4) = 5.
        for (i in 0..3) {
            startPosition = Math.max(0, token.indexInSentence - 1 - (i + 1))
            endPosition = Math.min(sentenceWords.size - 1, token.indexInSentence - 1 + (i + 1))
        }
        val sentence = StringBuilder()
        var indexOfWord = 0
        // `indexOfWord` is the character offset of the word inside the joined window, which is
        // sent with the request.
        for (i in startPosition..endPosition) {
            if ((i + 1) == token.indexInSentence)
                indexOfWord = sentence.length
            sentence.append(sentenceWords[i]).append(" ")
        }
        val finalSentence = sentence.toString().trim { it <= ' ' }

        // The request is asynchronous; the reply can arrive after other taps, and it always stores
        // the token captured here.
        phraseService!!.getRelatedPhrasesForTerm(
            language,
            token.text!!.lowercase(),
            finalSentence,
            indexOfWord
        )
            .enqueue(object : Callback<List<RelatedPhrase>> {
                override fun onResponse(
                    call: Call<List<RelatedPhrase>>,
                    response: Response<List<RelatedPhrase>>
                ) {
                    // A reply that fails or has an empty list leaves the related phrase cleared
                    // and the layer hidden.
                    if (response.isSuccessful) {
                        val body = response.body()
                        if (body != null && body.isNotEmpty()) {
                            previousTokenRelatedPressed = token
                            currentRelatedPhrase = CurrentRelatedPhrase()
                            currentRelatedPhrase?.isActive = false
                            currentRelatedPhrase?.originalToken = token
                            currentRelatedPhrase?.relatedPhrases = body
                            renderRelatedPhrase()
                        }
                    }
                }

                // Failures are ignored; the word stays selected with no related phrase.
                override fun onFailure(call: Call<List<RelatedPhrase>>, t: Throwable) {

                }
            })
    }

    /**
     * Screen rectangle of the last related phrase found, or null when none was matched.
     */
    private fun getRelatedPhrase(): Rect? {
        if (relatedToken != null)
            return calculateCoordinatesForToken(relatedToken!!)
        else
            return null
    }

    /**
     * True when any phrase contains the token at its position; the text lookup alone is not
     * enough.
     */
    private fun isTokenInsideSomePhrase(token: LessonTextPageModel.TextToken): Boolean {
        for (p in phrases!!) {
            if (p.childrenTokens!![token.text!!.lowercase()] != null && isTokenInsideThisPhrase(p.phrase!!, token))
                return true
        }
        return false
    }

    /**
     * Checks that the token text is a substring of the phrase text and that the token range lies
     * within the phrase range. With "take care" at 10..19, "care" at 15..19 is inside and "care"
     * at 40..44 is not.
     */
    private fun isTokenInsideThisPhrase(
        container: LessonTextPageModel.TextToken,
        token: LessonTextPageModel.TextToken
    ): Boolean {
        val containerWord = container.text!!.lowercase()
        val substringWord = token.text!!.lowercase()
        // The text test is a plain substring test, so the range test is what ties the token to
        // this occurrence of the phrase.
        return containerWord.contains(substringWord) && (token.startIndex >= container.startIndex && token.endIndex <= container.endIndex)
    }

    /**
     * Plays this page's slice of the lesson audio file, clipped with start and end times in
     * microseconds. It falls back to speaking the page text when there is no player, no audio
     * file, or no known start time.
     */
    private fun playSection() {
        // The audio file is expected in the app's files directory, named after the lesson id.
        val path = TorriTraApplication.instance!!.filesDir.toString()
        val uri = Uri.parse("$path/" + lessonController!!.lessonId() + ".mp3")

        if (exoPlayer != null) {

            // Stops a previous clip first, so taps do not overlap playback.
            if (exoPlayer!!.playWhenReady)
                exoPlayer!!.stop()

            // The file is opened here so a missing audio file throws FileDataSourceException, and
            // the page text is spoken instead.
            val dataSpec = DataSpec(uri, 0L, 0L, -1L, null, 0)
            val fileDataSource = FileDataSource()

            try {
                fileDataSource.open(dataSpec)
                fileDataSource.close()
                // The factory returns the one `FileDataSource` checked above for every request.
                val factory = object : DataSource.Factory {
                    override fun createDataSource(): DataSource = fileDataSource
                }
                audioSource = ProgressiveMediaSource.Factory(factory, extractorsFactory!!).createMediaSource(MediaItem.fromUri(uri))

                var timestampFinal: Long = -1
                var timestampInit: Long = -1
                // Timestamps taken from the stored sentence translations of the lesson
                Realm.getDefaultInstance().use { realm ->
                    val translation =
                         RealmUtils.fetchSentenceTranslationsForLesson(
                            realm,
                            lessonController?.lessonId() ?: 0
                        )
                    // Entry `pagePosition` of the stored sentence translations gives the start.
                    // Seconds are multiplied by 1,000,000 because `ClippingMediaSource` takes
                    // microseconds: 12.5 s becomes 12,500,000.
                    if (translation != null
                        && translation.translations.isNotEmpty()
                        && pagePosition < translation.translations.size
                    ) {
                        val timestamp = translation.translations[pagePosition]
                        if (timestamp?.audio != null)
                            timestampInit = (timestamp.audio!! * 1000000).toLong()
                    }
                    // The next entry's audio time marks the end of this page, so 15.0 s gives a
                    // clip of 12.5–15.0 s.
                    if (translation != null
                        && translation.translations.isNotEmpty()
                        && pagePosition + 1 < translation.translations.size
                    ) {
                        val timestamp = translation.translations[pagePosition + 1]
                        // An entry without an audio time sets `Long.MIN_VALUE`, which is
                        // ExoPlayer's end-of-source value, and the page model's end is then not
                        // consulted.
                        timestampFinal = if (timestamp?.audio != null)
                            (timestamp.audio!! * 1000000).toLong()
                        else
                            Long.MIN_VALUE
                    }
                }

                // The page model's own timestamps are used only for values the stored translations
                // did not provide.
                if (timestampInit == -1L && textPageModel?.timestamp != null) {
                    if (textPageModel?.timestamp?.start != null)
                        timestampInit = (textPageModel?.timestamp?.start!! * 1000000).toLong()
                }

                if (timestampFinal == -1L) {
                    if (textPageModel?.timestamp?.end != null)
                        timestampFinal = (textPageModel?.timestamp?.end!! * 1000000).toLong()
                    else
                        timestampFinal = Long.MIN_VALUE
                }

                // When the start is still unknown, the page text is spoken by text-to-speech; an
                // unknown end plays the audio to its end.
                if (timestampInit == -1L || timestampFinal == -1L) {
                    TextToSpeechManager.speak(context, textPageModel?.pageText!!)
                } else {
                    // `prepare(MediaSource)` resets the player onto the new clip, and
                    // `playWhenReady` starts it once it has buffered.
                    val clippingSource = ClippingMediaSource(
                        audioSource!!,
                        timestampInit,
                        timestampFinal
                    )
                    exoPlayer!!.prepare(clippingSource)
                    exoPlayer!!.playWhenReady = true
                    LQAnalytics.logEvent("sentence_audio_play", null)
                }
            } catch (e: FileDataSource.FileDataSourceException) {
                // A missing or unreadable file ends here, and the page is spoken instead.
                e.printStackTrace()
                TextToSpeechManager.speak(context, textPageModel?.pageText!!)
            }
        } else
            TextToSpeechManager.speak(context, textPageModel?.pageText!!)
    }

    /**
     * Redraws only the main and phrase layers; the related layer is redrawn separately by
     * `renderRelatedPhrase`.
     */
    private fun reRender() {
        this.renderPage()
    }

    /**
     * Rebuilds the related layer from `currentRelatedPhrase`: the view is shown when a related
     * phrase exists and hidden when not. It does nothing once the builder is null.
     */
    private fun renderRelatedPhrase() {
        if (this.contentSpanRelatedPhrases != null) {
            // Old spans are removed first, so at most one related highlight exists.
            this.contentSpanRelatedPhrases?.clearSpans()
            if (currentRelatedPhrase != null) {
                drawRelatedPhrase()
                this.tvContentRelatedPhrases.visibility = View.VISIBLE
                this.tvContentRelatedPhrases.setText(this.contentSpanRelatedPhrases, TextView.BufferType.SPANNABLE)
            } else
                this.tvContentRelatedPhrases.visibility = View.GONE
        }
    }

    /**
     * Clears the word selection and the tap memory and makes every phrase inactive; it does not
     * redraw and does not touch the related phrase.
     */
    private fun resetSpanValues() {
        previousTokenPressed = null
        selectedStartIndex = -1
        selectedEndIndex = -1

        // For an empty list the loop would simply not run.
        if (phrases != null) {
            if (phrases!!.size > 0)
                for (d in phrases!!)
                    d.isActive = false
        }
    }

    /**
     * Opens the premium dialog with an empty callback.
     */
    fun showUpgrade() {
        ViewsUtils.showPremiumDialog(context, "Sentence Translation") { }
    }

    /**
     * Shows the stored translation for this page in the user's dictionary locale, or "en" when
     * there is no user. If none is stored, it requests a translation of the whole page text and
     * shows it when it arrives.
     */
    @SuppressLint("SetTextI18n")
    internal fun translateSentence() {
        Realm.getDefaultInstance().use { realm ->
            val translation = RealmUtils.fetchSentenceTranslationsForLesson(realm, lessonController?.lessonId() ?: 0)
            var translatedText = ""
            if (translation != null
                && translation.translations.isNotEmpty()
                && pagePosition < translation.translations.size
            ) {
                val translations = translation.translations[pagePosition]
                if (translations?.translation != null) {
                    for (t in translations.translation!!) {
                        // The user is read from Realm again for each stored translation, and the
                        // first one whose language matches is used.
                        if ((RealmUtils.fetchUser(realm)?.dictionaryLocale
                                ?: "en") == t.language
                        ) {
                            // Machine translations are shown with a note appended.
                            translatedText = t.text + if (t.isGoogleTranslate) "\n\nTranslated by Google" else ""
                            tvTranslateSentence!!.text = translatedText
                            break
                        }
                    }
                }
            }

            // The request is made only when nothing was stored for this locale and a user exists
            // to supply the source and target languages.
            if (translatedText.isEmpty()) {
                val user = RealmUtils.fetchUser(realm)
                if (null != user) {
                    if (phraseService == null)
                        phraseService = RestClient.getInstance().retrofit.create(PhraseService::class.java)

                    val params = RequestTranslateModel()
                    params.source = user.language
                    params.target = user.dictionaryLocale
                    params.text = textPageModel?.pageText

                    // Sends the lesson language together with the user's source and target
                    // languages; the reply is handled asynchronously.
                    phraseService!!.translateText(
                        language,
                        params
                    ).enqueue(object : Callback<TranslationGoogleModel> {
                        override fun onResponse(
                            call: Call<TranslationGoogleModel>,
                            response: Response<TranslationGoogleModel>
                        ) {
                            if (response.isSuccessful) {
                                val body = response.body()
                                if (null != body && null != body.translations && body.translations!!.isNotEmpty()) {
                                    tvTranslateSentence!!.text =
                                        body.translations!![0].translatedText!! + "\n\nTranslated by Google"
                                    // The click listener is removed after a fetched translation,
                                    // so further taps make no new request. A stored translation
                                    // keeps the listener.
                                    tvTranslateSentence!!.setOnClickListener(null)
                                }
                            }
                        }

                        // A network failure shows a generic error toast and keeps the listener, so
                        // the user can tap again.
                        override fun onFailure(call: Call<TranslationGoogleModel>, t: Throwable) {
                            Toast.makeText(context, ViewsUtils.getStringWithCheck(context, R.string.ui_error), Toast.LENGTH_SHORT).show()
                        }
                    })
                }
            }
        }
    }

    /**
     * Full reset: clears the selection and phrase activity, drops the related phrase, then redraws
     * both the related layer and the main layers.
     */
    fun cleanUpSpans() {
        this.resetSpanValues()
        currentRelatedPhrase = null
        this.renderRelatedPhrase()
        this.reRender()
    }

    /**
     * Redraws without clearing any state, so the current selection, active phrases and related
     * phrase are kept.
     */
    fun cleanUpSpansInAutoMode() {
        this.renderRelatedPhrase()
        this.reRender()
    }

    /**
     * Drops spans, views, callbacks and the model, and releases the player. Most other methods use
     * `!!` on these fields and would throw afterwards.
     */
    fun deallocateEverything() {
        contentSpan?.clearSpans()
        contentSpanPhrases?.clearSpans()
        contentSpanRelatedPhrases?.clearSpans()
        contentSpan = null
        contentSpanPhrases = null
        contentSpanRelatedPhrases = null
        // `phrases` is non-null here because init always builds it.
        phrases!!.clear()
        context = null
        fragmentView = null
        listener = null
        lessonController = null
        textPageModel = null

        // The player is stopped before release and set to null, so a later `playSection` falls
        // back to text-to-speech.
        if(exoPlayer != null) {
            exoPlayer!!.stop()
            exoPlayer!!.release()
            exoPlayer = null
        }
    }

    /**
     * Finishing the mode also runs `onDestroyActionMode`, which clears `actionMode` as well; the
     * null check makes repeated calls harmless.
     */
    fun dismissActionMode() {
        if (actionMode != null) {
            actionMode!!.finish()
            actionMode = null
        }
    }

    /**
     * Screen rectangle of the first page token that is a new word with no card and is not a
     * phrase, or null. The early `return` inside `use` leaves the method after closing Realm.
     */
    fun getFirstBlueWord(): Rect? {
        return Realm.getDefaultInstance().use { realm ->
            if (textPageModel == null || textPageModel!!.textTokens == null)
                return null

            for (m in textPageModel?.textTokens!!) {
                val firstBlueWord =
                        RealmUtils.fetchWord(
                            realm,
                            m.text!!.lowercase(),
                            language
                        )
                // Checks tokens in page order against Realm, so the first matching token on the
                // page wins.
                if (firstBlueWord != null && !firstBlueWord.isPhrase && !firstBlueWord.hasCard() && firstBlueWord.isNew)
                    return calculateCoordinatesForToken(m)
            }
            null
        }
    }

    /**
     * Same scan as above, but for the first non-phrase word marked as known.
     */
    fun getFirstKnownWord(): Rect? {
        return Realm.getDefaultInstance().use { realm ->
            if (textPageModel == null || textPageModel!!.textTokens == null)
                return null

            for (m in textPageModel!!.textTokens!!) {
                val knownWord =
                        RealmUtils.fetchWord(
                            realm,
                            m.text!!.lowercase(),
                            language
                        )
                if (knownWord != null && !knownWord.isPhrase && knownWord.isKnown)
                    return calculateCoordinatesForToken(m)
            }
            null
        }
    }

    /**
     * Same scan, but for the first token with a non-phrase card.
     */
    fun getFirstTorriTra(): Rect? {
        return Realm.getDefaultInstance().use { realm ->
            if (textPageModel == null || textPageModel!!.textTokens == null)
                return null

            for (m in textPageModel!!.textTokens!!) {
                val firstYellowWord =
                        RealmUtils.fetchCard(
                            realm,
                            m.text!!.lowercase(),
                            language
                        )
                if (firstYellowWord != null && !firstYellowWord.isPhrase)
                    return calculateCoordinatesForToken(m)

            }
            null
        }
    }

    /**
     * Asks the controller again instead of reading the cached `phrasesTokens`, and returns null
     * when there is no controller or the list is empty.
     */
    fun getFirstPhrase(): Rect? {
        val phrasesTokens =
            if (lessonController == null)
                null
            else
                lessonController!!.buildLessonPhrases(textPageModel?.textTokens)
        if (phrasesTokens != null && phrasesTokens.size > 0)
            return calculateCoordinatesForToken(phrasesTokens[0])

        return null
    }

    /**
     * Rebuilds the phrase list from the controller, which also marks every phrase inactive; the
     * caller must call `renderPage` for the change to appear.
     */
    fun onPhraseCreatedIgnored() {
        buildPhrasesList()
    }

    /**
     * Redraws the main and phrase layers from the current state, and is the call that first puts
     * text on screen. It needs `phrases`, which init has always built.
     */
    fun renderPage() {
        this.contentSpan?.clearSpans()
        this.contentSpanPhrases?.clearSpans()
        // Both builders are cleared first, then the word spans and click spans are added again
        // from scratch, because each span is keyed only by its helper token.
        drawYellowBlueSpans()
        this.tvContent.setText(this.contentSpan, TextView.BufferType.SPANNABLE)
        // The phrase layer is hidden when the page has no phrases, so no empty spans are drawn.
        if (phrases!!.size == 0)
            this.tvContentPhrases.visibility = View.GONE
        else {
            this.tvContentPhrases.visibility = View.VISIBLE
            drawPhrasesSpans()
            this.tvContentPhrases.setText(this.contentSpanPhrases, TextView.BufferType.SPANNABLE)
        }
    }
}
