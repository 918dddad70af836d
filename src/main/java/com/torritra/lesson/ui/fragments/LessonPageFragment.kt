/*
 * Each page fragment is built through newInstance with its page index, completion flag, language
 * and sentence mode, and onViewCreated reads them back to choose between the completion screen and
 * a text page drawn by a LessonPageContentManager. The lesson is reached through the host activity
 * as a LessonController, which supplies page text, the current page position and the completion
 * actions. Card, word, status, speech and settings events arrive on the main thread and either
 * redraw the page or close its dialogs. Most of them act only when
 * canShowDialogIfValidPageAndActivity finds this page on screen.
 */
package com.torritra.lesson.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.torritra.R
import com.torritra.commons.controllers.TextToSpeechManager
import com.torritra.commons.events.EventsCardDialogs
import com.torritra.commons.events.EventsLesson
import com.torritra.commons.events.EventsUI
import com.torritra.commons.persistent.model.RelatedPhrase
import com.torritra.commons.ui.fragments.base.BaseCardControllerFragment
import com.torritra.lesson.content.LessonPageContentManager
import com.torritra.lesson.content.interfaces.LessonController
import com.torritra.lesson.content.interfaces.TokensClickListener
import com.torritra.util.GlobalSettings
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * One page of the lesson: its text with words coloured by status (LessonPageContentManager), word
 * taps opening the word dialogs, and a redraw when a word or card changes. The page after the last
 * is the completion page.
 */
class LessonPageFragment : BaseCardControllerFragment(), TokensClickListener {

    /**
     * Null on the completion page and after onDestroyView, so later uses go through safe calls and
     * do nothing then.
     */
    private var contentManager: LessonPageContentManager? = null
    /**
     * Taken from the host activity in onViewCreated; the cast throws if that activity is not a
     * LessonController.
     */
    private var lessonController: LessonController? = null
    /**
     * Index of this page's text in the lesson, compared with the controller's current page to
     * decide whether this fragment may open dialogs or act on events.
     */
    private var page = 0
    private var isCompletePage = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_lesson_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lessonController = activity as LessonController
        page = requireArguments().getInt(PAGE)
        isCompletePage = requireArguments().getBoolean(COMPLETE_PAGE)
        // The layout holds both the text page and the completion screen, and exactly one of them
        // is shown.
        view.findViewById<View>(R.id.view_page).visibility = if (isCompletePage) View.GONE else View.VISIBLE
        view.findViewById<View>(R.id.view_complete).visibility = if (isCompletePage) View.VISIBLE else View.GONE
        // The completion page has no text, so it wires its three action buttons, sets its title
        // and returns before any content manager is made.
        if (isCompletePage) {
            view.findViewById<View>(R.id.btn_complete_known).setOnClickListener { lessonController?.completeLessonByMovingAllToKnown() }
            view.findViewById<View>(R.id.btn_next_lesson).setOnClickListener { lessonController?.nextLesson() }
            view.findViewById<View>(R.id.btn_give_rose).setOnClickListener { lessonController?.giveRose() }
            updateCompleteScreen()
            return
        }
        // lessonController was set just above, so the non-null assertion holds here; the page text
        // is fetched from it by this page's index.
        contentManager = LessonPageContentManager(
            view, context, lessonController, lessonController!!.fetchTextPage(page), this,
            requireArguments().getString(LANGUAGE) ?: "", requireArguments().getBoolean(SENTENCE_MODE),
            view.height, page
        )
        contentManager!!.renderPage()
    }

    /**
     * The action mode is dismissed and the manager released before the view goes, and the field is
     * cleared so events that arrive later leave this page alone.
     */
    override fun onDestroyView() {
        contentManager?.dismissActionMode()
        contentManager?.deallocateEverything()
        contentManager = null
        super.onDestroyView()
    }

    private fun updateCompleteScreen() {
        // With no controller the title falls back to the swipe prompt.
        val completed = lessonController?.isLessonCompleted() ?: false
        view?.findViewById<TextView>(R.id.tv_complete_title)
            ?.setText(if (completed) R.string.lesson_completed else R.string.lesson_complete_swipe)
    }

    /** Dialogs open only from the page on screen of a live lesson. */
    override fun canShowDialogIfValidPageAndActivity(): Boolean =
        parentActivity != null && !parentActivity!!.isFinishing && isAdded &&
                lessonController?.fetchCurrentPagePosition() == page

    /**
     * Only the page on screen acts: it pops one back-stack entry, closing the top dialog, and then
     * calls cleanUpSpans.
     */
    override fun onDismissDialogEvent() {
        if (!canShowDialogIfValidPageAndActivity()) return
        parentActivity!!.supportFragmentManager.popBackStack()
        contentManager?.cleanUpSpans()
    }

    /** May run off the main thread (see BaseCardControllerFragment.onPhraseCreatedEvent). */
    override fun onPhraseCreated(term: String) {
        // The redraw is posted to the UI thread; when the fragment has no activity, nothing runs.
        activity?.runOnUiThread {
            contentManager?.onPhraseCreatedIgnored()
            contentManager?.renderPage()
        }
    }

    /**
     * On the page on screen every back-stack entry is popped immediately, so all open dialogs
     * close, and cleanUpSpans runs without a full redraw. A page that is not on screen only
     * redraws.
     */
    private fun closeDialogsAndRedraw() {
        if (canShowDialogIfValidPageAndActivity()) {
            val manager = parentActivity!!.supportFragmentManager
            while (manager.backStackEntryCount > 0) manager.popBackStackImmediate()
            contentManager?.cleanUpSpans()
        } else contentManager?.renderPage()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCardCreated(event: EventsLesson.OnCardCreated) = closeDialogsAndRedraw()

    /**
     * Cards created automatically only redraw, and open dialogs stay as they are.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCardCreatedAuto(event: EventsLesson.OnCardCreatedAuto) {
        contentManager?.renderPage()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWordChanged(event: EventsCardDialogs.OnWordChanged) = closeDialogsAndRedraw()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStatusChanged(event: EventsCardDialogs.OnStatusChanged) {
        contentManager?.renderPage()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMovedToKnown(event: EventsUI.UpdateCurrentPageMoveToKnown) {
        contentManager?.renderPage()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLessonCompleted(event: EventsUI.UpdateLessonCompleteScreen) {
        // Only the completion page reacts to this event; text pages ignore it.
        if (isCompletePage) updateCompleteScreen()
    }

    /** The speak buttons say the word (the first time with a word on the voice); a popup's own request only with automatic speech on. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSpeak(event: EventsLesson.OnSpeakAction) {
        // Pages not on screen ignore the request. A popup's automatic request goes to autoSpeak
        // and skips the explanatory dialog.
        if (!canShowDialogIfValidPageAndActivity()) return
        if (event.isFromAuto) {
            TextToSpeechManager.autoSpeak(activity, event.term)
            return
        }
        // The flag is stored before the dialog opens, so the dialog appears once only, and speech
        // starts without waiting for it to be closed.
        if (!GlobalSettings.ttsDialogSeen) {
            GlobalSettings.setTtsDialogSeen(true)
            AlertDialog.Builder(requireActivity()).setMessage(R.string.lesson_tts_dialog)
                .setPositiveButton(android.R.string.ok, null).show()
        }
        TextToSpeechManager.speak(activity, event.term)
    }

    /** A lesson setting changed: the lesson is loaded again, its pages cut and drawn with the new settings. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSettingsChanged(event: EventsUI.UpdateLessonAfterSettings) {
        // Only the page on screen reloads the lesson, using the controller's current lesson id.
        if (!canShowDialogIfValidPageAndActivity()) return
        lessonController?.let { it.loadNewLesson(it.lessonId()) }
    }

    /** A dialog opens in the half of the screen away from the word (1 top, 2 bottom). */
    private fun dialogPosition(yPosition: Int): Int =
        if (yPosition > resources.displayMetrics.heightPixels / 2) 1 else 2

    /**
     * Example: on a 2000-pixel-high screen a tap at y 1500 is past 1000, so the dialog gets
     * position 1 and opens at the top.
     */
    override fun blueWordClicked(text: String, tokenIndex: Int, yPosition: Int) =
        showBluePopDialog(text, dialogPosition(yPosition))

    override fun yellowWordClicked(text: String, tokenIndex: Int, yPosition: Int) =
        showYellowPopDialog(text, dialogPosition(yPosition))

    /**
     * A new phrase opens the phrase dialog through an event object that carries the term and the
     * dialog's half of the screen.
     */
    override fun createdPhrase(text: String, yPosition: Int) {
        val event = EventsCardDialogs.ShowPhraseDialog()
        event.term = text
        event.position = dialogPosition(yPosition)
        showBluePopDialogFromPhrase(event)
    }

    override fun relatedPhraseClicked(relatedPhrases: List<RelatedPhrase>, yPosition: Int) =
        showRelatedPhraseDialog(relatedPhrases, dialogPosition(yPosition))

    /**
     * Bundle keys written by newInstance and read back in onViewCreated.
     */
    companion object {
        private const val PAGE = "page"
        private const val COMPLETE_PAGE = "completePage"
        private const val LANGUAGE = "language"
        private const val SENTENCE_MODE = "sentenceMode"

        // The values travel in the arguments Bundle, so they are still there when the system
        // recreates the fragment.
        fun newInstance(page: Int, completePage: Boolean, language: String, sentenceMode: Boolean): LessonPageFragment {
            val fragment = LessonPageFragment()
            val args = Bundle()
            args.putInt(PAGE, page)
            args.putBoolean(COMPLETE_PAGE, completePage)
            args.putString(LANGUAGE, language)
            args.putBoolean(SENTENCE_MODE, sentenceMode)
            fragment.arguments = args
            return fragment
        }
    }
}
