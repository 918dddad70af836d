/*
 * Runs the lesson reader. loadNewLesson requests the lesson and stores a good answer. showLesson
 * then has DataRepositoryManager load it, and buildPages cuts it into pages sized to the pager.
 * The pages list is shared by the pager adapter, the progress bar, bookmarking, completion and
 * phrase building. Each rebuild replaces that list and returns the pager to page 0. Bookmarking,
 * completing and giving a rose update the local repository first and queue a background job only
 * when that succeeds.
 */
package com.torritra.lesson.ui

import android.graphics.Rect
import android.os.Bundle
import android.os.IBinder
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.torritra.R
import com.torritra.commons.controllers.MilestonesController
import com.torritra.TorriTraApplication
import com.torritra.commons.events.EventsUI
import com.torritra.commons.network.jobs.BookmarkLessonJob
import com.torritra.commons.network.jobs.LessonCompleteJob
import com.torritra.commons.network.jobs.LessonGiveRoseJob
import com.torritra.commons.network.jobs.WordUpdateKnownStatusJob
import com.torritra.commons.network.protocols.NetworkController
import com.torritra.commons.persistent.DataRepositoryManager
import com.torritra.commons.persistent.model.LessonContentModel
import com.torritra.commons.persistent.repositories.base.RepositoryResult
import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback
import com.torritra.commons.persistent.repositories.beans.WordsMoveToKnownResult
import com.torritra.commons.ui.activities.BaseActivity
import com.torritra.commons.ui.fragments.review.ActivitiesControllerFragment
import com.torritra.commons.ui.views.LessonProgressBar
import com.torritra.lesson.content.LessonPagesBuilder
import com.torritra.lesson.content.helpers.LessonTextPageModel
import com.torritra.lesson.content.helpers.LessonTextPageModel.TextToken
import com.torritra.lesson.content.interfaces.LessonController
import com.torritra.lesson.ui.fragments.LessonPageFragment
import com.torritra.tooltips.ToolTipContainer
import com.torritra.tooltips.ToolTipStep
import com.torritra.tooltips.ToolTipView
import com.torritra.util.GlobalSettings
import com.torritra.util.LQAnalytics
import com.torritra.util.LessonDataTracking
import com.torritra.util.RealmUtils
import com.torritra.util.TorriTraUtils
import com.torritra.util.ViewsUtils
import io.realm.Realm
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The lesson reader (extras lessonId, courseId, courseTitle, sourceId). The lesson's content is
 * fetched (getLessonContent) and stored, cut into pages that fit the pager (LessonPagesBuilder) and
 * shown one page at a time, each run by a LessonPageFragment; one more page at the end completes
 * the lesson. Word dialogs open over the pages in R.id.fragment_container.
 */
class LessonActivity : BaseActivity(), LessonController {

    private var lessonId = 0
    private var courseId = 0
    private var courseTitle: String? = null
    private var sourceId: String? = null
    /**
     * Empty until loadNewLesson reads it. It is used in word keys, page fragments and jobs.
     */
    private var language = ""
    /**
     * Empty until the first build. The pager always has one page more than this list holds: the
     * completion page.
     */
    private var pages = ArrayList<LessonTextPageModel>()
    /**
     * Toggled by the sentence mode button and passed to the page builder and to every page
     * fragment.
     */
    private var sentenceMode = false
    /**
     * Reset for each new lesson, read from the store on every build and set true when completion
     * succeeds. It keeps completion from running again.
     */
    private var lessonCompleted = false
    private lateinit var viewPager: ViewPager
    private lateinit var progressBar: LessonProgressBar
    private lateinit var tvTitle: TextView
    /**
     * Non-null while a tip shows, which keeps a second tip from opening.
     */
    private var tooltipContainer: ToolTipContainer? = null
    /**
     * The page shown before the current one, kept so the paging review runs only when moving
     * forward.
     */
    private var lastPage = 0
    private lateinit var audioBar: LessonAudioBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is set before setContentView, so the layout inflates with it.
        setTheme(if (GlobalSettings.darkTheme) R.style.TorriTraTheme_Dark else R.style.TorriTraTheme_Light)
        setContentView(R.layout.activity_lesson)
        viewPager = findViewById(R.id.view_pager)
        progressBar = findViewById(R.id.lesson_progress)
        tvTitle = findViewById(R.id.tv_lesson_title)
        audioBar = LessonAudioBar(this)
        courseId = intent.getIntExtra("courseId", 0)
        courseTitle = intent.getStringExtra("courseTitle")
        sourceId = intent.getStringExtra("sourceId")
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<View>(R.id.iv_sentence_mode).setOnClickListener {
            // Toggling rebuilds every page and returns to page 0, so the reading position is lost.
            sentenceMode = !sentenceMode
            buildPages()
        }
        progressBar.setOnProgressTouchListener(object : LessonProgressBar.OnProgressTouchListener {
            // Taps and drags on the progress bar move the pager, whose listener then updates the
            // bar.
            override fun onProgressClicked(position: Int) {
                viewPager.currentItem = position
            }

            override fun onProgressDragged(currentSection: Int) {
                viewPager.currentItem = currentSection
            }
        })
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                progressBar.progress = position
                val swiped = EventsUI.OnLessonPageSwiped()
                swiped.pageSwiped = position
                EventBus.getDefault().post(swiped)
                checkForLessonCompletion()
                // Only forward moves review, and only the page that was left. Going from 2 to 3
                // reviews page 2, a jump from 2 to 5 also reviews page 2 only, and going back
                // reviews nothing.
                if (position > lastPage) showPagingReview(lastPage)
                lastPage = position
            }
        })
        // Stays registered until onDestroy, so the end of a paging review is heard even while the
        // activity is paused.
        TorriTraUtils.registerForEvents(this)
        loadNewLesson(intent.getIntExtra("lessonId", 0))
    }

    override fun onDestroy() {
        TorriTraUtils.unregisterForEvents(this)
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // The lesson is bookmarked on every pause once pages exist. Before the first build there
        // is no page to mark.
        if (pages.isNotEmpty()) bookmarkLesson(lessonId)
    }

    /** Fetches the lesson (the stored copy serves when the server can't be reached) and shows it. */
    override fun loadNewLesson(lessonId: Int) {
        // The id is set before the request, so the callbacks, the repository and any bookmark use
        // the new lesson.
        this.lessonId = lessonId
        lessonCompleted = false
        DataRepositoryManager.getInstance().lessonId = lessonId
        // The language is read once per lesson and goes into the word keys built in storeLesson.
        language = Realm.getDefaultInstance().use { RealmUtils.fetchLanguage(it) }
        NetworkController.lessonLoad(lessonId, object : Callback<LessonContentModel> {
            override fun onResponse(call: Call<LessonContentModel>, response: Response<LessonContentModel>) {
                val lesson = response.body()
                // A failed or empty answer is not stored, but showLesson still runs and shows
                // whatever the repository loads.
                if (response.isSuccessful && lesson != null) storeLesson(lesson)
                showLesson()
            }

            override fun onFailure(call: Call<LessonContentModel>, t: Throwable) {
                showLesson()
            }
        })
    }

    /** Words and cards are keyed by term and language, the key the reader looks them up by. */
    private fun storeLesson(lesson: LessonContentModel) {
        // A word "Hello" in language "fr" gets the key "hello_fr". Every word's text and every
        // card's term must be non-null here.
        lesson.words?.wordsList?.forEach { it.termAndLanguage = "${it.text!!.lowercase()}_$language" }
        lesson.cards?.cardsList?.forEach { it.termAndLanguage = "${it.term!!.lowercase()}_$language" }
        Realm.getDefaultInstance().use { realm ->
            realm.beginTransaction()
            // copyToRealmOrUpdate replaces stored objects that have the same primary key, so
            // fetching a lesson again overwrites the stored copy.
            realm.copyToRealmOrUpdate(lesson)
            realm.commitTransaction()
        }
    }

    private fun showLesson() {
        // The answer can come after the activity has started finishing; then nothing is shown.
        if (isFinishing) return
        DataRepositoryManager.getInstance().loadLesson(lessonId, object : RepositoryResultCallback<RepositoryResult> {
            override fun onSuccess(result: RepositoryResult) {
                audioBar.lessonShown(lessonId)
                // Posted to the pager so it runs after layout, when the pager usually has its
                // size.
                viewPager.post { buildPages() }
            }

            override fun onError() {
                Toast.makeText(this@LessonActivity, R.string.lesson_load_error, Toast.LENGTH_LONG).show()
            }
        })
    }

    private fun buildPages() {
        if (isFinishing) return
        val padding = resources.getDimensionPixelSize(R.dimen.lesson_page_padding)
        // When the pager is not measured yet, the screen size is used. For example, a width of
        // 1080 with a padding of 32 leaves 1016 for the text.
        val width = (if (viewPager.width > 0) viewPager.width else resources.displayMetrics.widthPixels) - 2 * padding
        val height = (if (viewPager.height > 0) viewPager.height else resources.displayMetrics.heightPixels) - 2 * padding
        pages = LessonPagesBuilder(this).lessonId(lessonId)
            .parentMeasures(width.toFloat(), height.toFloat())
            .textContainer(ViewsUtils.dpToPx(17), ViewsUtils.spToPx(GlobalSettings.lessonFontSize), sentenceMode)
            .build()
        Realm.getDefaultInstance().use { realm ->
            val lesson = RealmUtils.fetchLesson(realm, lessonId)
            tvTitle.text = lesson?.title
            // A lesson already completed in the store is not completed again.
            lessonCompleted = lesson?.isCompleted ?: false
        }
        // The sections include the completion page, while max is its position. With 4 text pages
        // there are 5 sections and max is 4, so progress 4 is the completion page.
        progressBar.setMaxSections(pages.size + 1)
        progressBar.max = pages.size
        progressBar.progress = 0
        // A new adapter on each build makes the pager create fresh fragments for the new pages.
        viewPager.adapter = PagesAdapter(supportFragmentManager)
        viewPager.currentItem = 0
        // Reset so that the first forward swipe after a rebuild reviews page 0.
        lastPage = 0
    }

    /** Paging review: turning past a page reviews the cards on it, in a session over the pages. */
    private fun showPagingReview(page: Int) {
        // Skipped when the setting is off or when the index is past the text pages.
        if (!GlobalSettings.isReviewPaging || page >= pages.size) return
        // Each token is looked up as a card in the lesson's language, and repeated terms are kept
        // once. For example, tokens chat, chat, le with a card only for chat give [chat].
        val terms = Realm.getDefaultInstance().use { realm ->
            pages[page].textTokens.orEmpty().mapNotNull { RealmUtils.fetchCard(realm, it.text, language)?.term }.distinct()
        }
        // A page without cards opens no review.
        if (terms.isEmpty()) return
        val args = Bundle()
        args.putBoolean(ActivitiesControllerFragment.IS_PAGING_REVIEW, true)
        args.putInt(ActivitiesControllerFragment.LESSON_ID, lessonId)
        args.putStringArrayList(ActivitiesControllerFragment.TERMS_FROM_LAST_PAGES, ArrayList(terms))
        // The container is shown, then filled. commitAllowingStateLoss lets the commit run even
        // after the state has been saved.
        findViewById<View>(R.id.view_paging_review).visibility = View.VISIBLE
        supportFragmentManager.beginTransaction()
            .replace(R.id.view_paging_review, ActivitiesControllerFragment.newInstance(args)).commitAllowingStateLoss()
    }

    /** The paging review has ended: the page turned to shows again. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPagingReviewDone(event: EventsUI.UpdatePagingReview) {
        // Removes the review fragment, if there is one, and hides its container.
        supportFragmentManager.findFragmentById(R.id.view_paging_review)?.let {
            supportFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
        }
        findViewById<View>(R.id.view_paging_review).visibility = View.GONE
    }

    /** The text pages and, last, the page that completes the lesson. */
    private inner class PagesAdapter(fm: FragmentManager) :
        FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getCount(): Int = pages.size + 1
        /**
         * Only the position after the last text page gets the completion flag.
         */
        override fun getItem(position: Int): Fragment =
            LessonPageFragment.newInstance(position, position == pages.size, language, sentenceMode)
        /**
         * POSITION_NONE makes the pager drop and recreate every fragment whenever it refreshes.
         */
        override fun getItemPosition(item: Any): Int = PagerAdapter.POSITION_NONE
    }

    /**
     * Counts text pages only, not the completion page.
     */
    fun pageCount(): Int = pages.size

    override fun bookmarkLesson(lessonId: Int) {
        // On the completion page the last text page is used instead. pages must be non-empty,
        // since last() throws on an empty list.
        val page = pages.getOrNull(viewPager.currentItem) ?: pages.last()
        // The bookmark is the index of the page's first token, 0 for a page without tokens,
        // together with the start of its audio timestamp as text. For example, 12.5 becomes
        // "12.5", and no timestamp gives "0.0".
        val index = page.textTokens?.firstOrNull()?.index ?: 0
        val timestamp = (page.timestamp?.start ?: 0f).toString()
        DataRepositoryManager.getInstance().updateBookmarkLesson(lessonId, index, timestamp, object : RepositoryResultCallback<RepositoryResult> {
            override fun onSuccess(result: RepositoryResult) {
                // The job is queued only after the local bookmark succeeds; an error is ignored.
                TorriTraApplication.instance!!.jobManager!!.addJobInBackground(BookmarkLessonJob(lessonId, language, index, timestamp))
            }

            override fun onError() {}
        })
    }

    override fun completeLesson() {
        // The id is captured so that a later loadNewLesson cannot change which lesson this
        // completion names.
        val id = lessonId
        DataRepositoryManager.getInstance().lessonComplete(id, object : RepositoryResultCallback<RepositoryResult> {
            override fun onSuccess(result: RepositoryResult) {
                // Set only on success, so a failed completion can be tried again on a later check.
                lessonCompleted = true
                TorriTraApplication.instance!!.jobManager!!.addJobInBackground(LessonCompleteJob(id, language))
                EventBus.getDefault().post(EventsUI.UpdateLessonCompleteScreen())
            }

            override fun onError() {}
        })
    }

    /** Every new (blue) word of the lesson becomes known, then the lesson is completed. */
    override fun completeLessonByMovingAllToKnown() {
        val tokens = ArrayList<TextToken>()
        // Tokens are collected from every page, and each page's textTokens must be non-null.
        pages.forEach { tokens.addAll(it.textTokens!!) }
        DataRepositoryManager.getInstance().wordMoveAllToKnown(tokens, object : RepositoryResultCallback<WordsMoveToKnownResult> {
            override fun onSuccess(result: WordsMoveToKnownResult) {
                // The job runs only when some words changed. The coins, the stats, the page
                // refresh and the completion happen either way.
                if (result.wordIds.isNotEmpty())
                    TorriTraApplication.instance!!.jobManager!!.addJobInBackground(WordUpdateKnownStatusJob(lessonId, result.wordIds))
                showAchievement(1, result.totalImportance)
                MilestonesController.updateStats(this@LessonActivity, result.wordIds.size, 0)
                EventBus.getDefault().post(EventsUI.UpdateCurrentPageMoveToKnown())
                completeLesson()
            }

            override fun onError() {}
        })
    }

    override fun lessonId(): Int = lessonId

    override fun giveRose() {
        val id = lessonId
        DataRepositoryManager.getInstance().lessonGiveRose(id, object : RepositoryResultCallback<RepositoryResult> {
            override fun onSuccess(result: RepositoryResult) {
                TorriTraApplication.instance!!.jobManager!!.addJobInBackground(LessonGiveRoseJob(id, language))
                Toast.makeText(this@LessonActivity, R.string.lesson_rose_given, Toast.LENGTH_SHORT).show()
            }

            override fun onError() {}
        })
    }

    override fun showAchievement(achievement: Int, value: Int) {
        // The event carries the value and the achievement code for the coin animation.
        val coins = EventsUI.AnimateCoins()
        coins.importance = value
        coins.isPositiveNegative = achievement
        EventBus.getDefault().post(coins)
    }

    override fun lessonData(): LessonDataTracking = Realm.getDefaultInstance().use { realm ->
        val lesson = RealmUtils.fetchLesson(realm, lessonId)
        // Without a sourceId extra, the library source value is reported.
        LessonDataTracking(lesson?.title ?: "", lesson?.level ?: "", lessonId, language, sourceId ?: LQAnalytics.LQAValues.LESSON_OPEN_LIBRARY)
    }

    override fun nextLesson() {
        // A missing lesson or a next id of 0 or less closes the reader.
        val next = Realm.getDefaultInstance().use { RealmUtils.fetchLesson(it, lessonId)?.nextLessonId ?: 0 }
        if (next > 0) loadNewLesson(next) else finish()
    }

    override fun isLessonCompleted(): Boolean = lessonCompleted

    /** Reaching the page after the last one completes the lesson, once. */
    override fun checkForLessonCompletion() {
        // With 4 text pages, reaching position 4 completes the lesson. Nothing is completed before
        // pages are built.
        if (pages.isNotEmpty() && viewPager.currentItem == pages.size && !isLessonCompleted()) completeLesson()
    }

    /**
     * pageNumber must be below pages.size, so the completion page has no text page.
     */
    override fun fetchTextPage(pageNumber: Int): LessonTextPageModel = pages[pageNumber]

    /** Adds a PHRASE token for each run of the page's tokens that spells one of the lesson's phrase cards. */
    override fun buildLessonPhrases(tokens: ArrayList<TextToken>?): ArrayList<TextToken> {
        // Null tokens give an empty list. Otherwise every original token is kept in order, and
        // phrase tokens are added after them.
        if (tokens == null) return ArrayList()
        val result = ArrayList(tokens)
        Realm.getDefaultInstance().use { realm ->
            val cards = RealmUtils.fetchLesson(realm, lessonId)?.cards?.cardsList ?: return result
            for (card in cards) {
                if (!card.isPhrase) continue
                val words = card.term!!.lowercase().split(" ")
                var i = 0
                // The match is case-insensitive, word by word. For the card "New York" and tokens
                // I, love, new, york, i=2 matches, and one PHRASE token is added that spans from
                // the start of "new" to the end of "york".
                while (i + words.size <= tokens.size) {
                    if (words.indices.all { tokens[i + it].text!!.lowercase() == words[it] }) {
                        result.add(TextToken.Builder().text(card.term!!).type(TextToken.TokenType.PHRASE)
                            .startIndex(tokens[i].startIndex).endIndex(tokens[i + words.size - 1].endIndex)
                            .sentenceIndex(tokens[i].sentenceIndex).index(tokens[i].index).build())
                        // After a match the scan skips past the matched words, so overlapping runs
                        // of the same card are not added twice.
                        i += words.size
                    } else i++
                }
            }
        }
        return result
    }

    /**
     * The entry whose wordId equals the word is used; with no such entry the result is an empty
     * string.
     */
    override fun fetchWordAltScript(word: String): String = Realm.getDefaultInstance().use { realm ->
        RealmUtils.fetchLesson(realm, lessonId)?.altScript?.transliterationList?.firstOrNull { it.wordId == word }?.altScript ?: ""
    }

    /**
     * Transliteration entries keep their text in the same altScript field, and the result is empty
     * when no entry matches.
     */
    override fun fetchWordTransliteration(word: String): String = Realm.getDefaultInstance().use { realm ->
        RealmUtils.fetchLesson(realm, lessonId)?.transliteration?.transliterationList?.firstOrNull { it.wordId == word }?.altScript ?: ""
    }

    override fun fetchCurrentPagePosition(): Int = viewPager.currentItem

    /** A step shows once, after the step it requires has been seen. */
    override fun canShowTooltip(step: ToolTipStep): Boolean {
        val seen = GlobalSettings.tooltipsSteps
        val required = step.requires()
        // For example, a step that requires step A shows only when A has been seen, this step has
        // not, and no tip is open.
        return step !in seen && (required == null || required in seen) && tooltipContainer == null
    }

    /** The tip sits under the rect (over it when the rect is low); "Got it" marks the step seen. */
    override fun showTooltip(step: ToolTipStep, rect: Rect, currentWindow: IBinder, stackIndex: Int) {
        val root = window.decorView as ViewGroup
        val container = ToolTipContainer(this)
        val tip = ToolTipView(this)
        tip.tvMessage?.text = step.info(this).text
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // A rect ending above the middle of the screen gets its tip below it. On a screen 2000 px
        // tall, a bottom of 800 puts the tip at 800. A top of 1500 puts the tip 120 dp above the
        // rect, but never above the top of the window.
        val below = rect.bottom < resources.displayMetrics.heightPixels / 2
        params.gravity = Gravity.TOP
        params.topMargin = if (below) rect.bottom else maxOf(0, rect.top - ViewsUtils.dpToPx(120).toInt())
        container.addView(tip, params)
        tip.btnGotIt?.setOnClickListener {
            // The step joins the stored seen steps before the tip closes, so it will not show
            // again.
            GlobalSettings.tooltipsSteps = GlobalSettings.tooltipsSteps + step
            root.removeView(container)
            tooltipContainer = null
        }
        tooltipContainer = container
        // The container fills the whole window and is added to the decor view, above the pages.
        root.addView(container, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }
}
