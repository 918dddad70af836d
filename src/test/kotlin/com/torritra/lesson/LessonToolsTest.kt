/*
 * Exercises the reading screen's word tools on lesson 1001 under Robolectric: dictionary choice
 * and order, community and edited hints, lesson settings and speech. Each test signs in, stores
 * the user's languages in Realm and clears the speech engine. It then opens the reader through
 * reader(), taps a word's span with tap() and expands the word dialog with click(). Results are
 * checked both in the local Realm and in BackendStandIn's records. Every activity built through
 * reader() is kept in opened so close() can finish it, and a test that sets BackendStandIn.offline
 * resets it in a finally block.
 */
package com.torritra.lesson

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.text.Spanned
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceCategory
import androidx.recyclerview.widget.RecyclerView
import com.torritra.R
import com.torritra.Screens
import com.torritra.backend.BackendStandIn
import com.torritra.commons.controllers.TextToSpeechManager
import com.torritra.commons.events.EventsCardDialogs
import com.torritra.commons.events.EventsUI
import com.torritra.commons.network.RestClient
import com.torritra.commons.network.api.DictionaryService
import com.torritra.commons.network.api.ProfileService
import com.torritra.commons.persistent.model.HintModel
import com.torritra.commons.ui.fragments.CommunityHintsFragment
import com.torritra.commons.ui.fragments.DialogBlueWordFullFragment
import com.torritra.commons.ui.fragments.DialogYellowWordFullFragment
import com.torritra.commons.ui.fragments.LessonSettingsFragment
import com.torritra.home.ui.DictionaryLocalesCallback
import com.torritra.home.ui.HomeActivity
import com.torritra.lesson.ui.LessonActivity
import com.torritra.settings.ui.SettingsActivity
import com.torritra.util.GlobalSettings
import com.torritra.util.RealmUtils
import com.torritra.walks.LessonWalk
import com.torritra.walks.dragToTop
import com.torritra.walks.layout
import io.realm.Realm
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowTextToSpeech

/** The reader's tools on the seeded lesson "En el café" (1001): dictionaries, community hints, settings, speech. */
@RunWith(RobolectricTestRunner::class)
class LessonToolsTest {
    /**
     * A getter, so each access runs a fresh BackendStandIn.read; later reads such as
     * dictionaryLanguages see changes made during the test.
     */
    private val me get() = BackendStandIn.read { it.account("reader")!! }
    /**
     * Ids of the Spanish language's dictionaries in stored order; tests compare whole lists, so
     * order matters, e.g. [1, 2, 3] before the drag and [3, 1, 2] after it.
     */
    private val dictionaries get() = BackendStandIn.read { it.userLanguage(me.id, "es").dictionaries.toList() }
    /**
     * Filled only by reader(), which open() also goes through.
     */
    private val opened = mutableListOf<LessonActivity>()

    /** The user's languages are stored as Home stores them; the speech engine lives as long as the process: each test starts without one. */
    @Before
    fun signIn() {
        Screens.signIn()
        // Languages come through the app's own ProfileService call; a null body fails setup here
        // with a NullPointerException.
        val languages = RestClient.getInstance().retrofit.create(ProfileService::class.java).userLanguages.execute().body()!!
        // copyToRealmOrUpdate lets repeated runs of signIn update the stored languages by primary
        // key instead of failing on an existing row.
        Realm.getDefaultInstance().use { realm -> realm.executeTransaction { it.copyToRealmOrUpdate(languages) } }
        // The null receiver only works because the field is static; with it cleared, the speech
        // test starts with no engine.
        TextToSpeechManager::class.java.getDeclaredField("textToSpeech").apply { isAccessible = true }.set(null, null)
    }

    /**
     * Finishes each activity opened through reader(), including those a test drove through its
     * controller.
     */
    @After
    fun close() = opened.forEach { it.finish() }

    /**
     * For tests that never need to pause or resume the activity.
     */
    private fun open(): LessonActivity = reader().get()

    /** The reader on lesson 1001, with its controller to pause and resume it. */
    private fun reader(): ActivityController<LessonActivity> {
        // Selects lesson 1001 in course 101.
        val intent = Intent().putExtra("lessonId", 1001).putExtra("courseId", 101)
        // setup() runs the activity through create, start, post-create, resume and visible.
        val controller = Robolectric.buildActivity(LessonActivity::class.java, intent).setup()
        // Recorded before the wait below, so the activity is still finished if that wait fails.
        opened += controller.get()
        // The wait ends only once the page shows text; tap() needs the word spans to exist.
        Screens.settleUntil { LessonWalk.pageText(controller.get())?.text?.isNotEmpty() == true }
        return controller
    }

    private fun tap(lesson: LessonActivity, word: String) {
        val view = LessonWalk.pageText(lesson)!!
        // The page text must be Spanned; the cast fails otherwise.
        val text = view.text as Spanned
        // The word is matched against each span's text lowercased, so callers pass it in lower
        // case: "llamo" matches a span reading "Llamo". first throws when no span matches.
        text.getSpans(0, text.length, ClickableSpan::class.java)
            .first { text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)).toString().lowercase() == word }.onClick(view)
        // Runs posted main-thread work so the dialog the click opens is in place before the next
        // step.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun click(lesson: LessonActivity, id: Int) {
        // An id absent from the current views fails here with a NullPointerException.
        lesson.findViewById<View>(id).performClick()
        Screens.settle(100)
    }

    /**
     * root lets the search start inside a fragment's view when the same id appears elsewhere on
     * screen.
     */
    private fun list(lesson: LessonActivity, id: Int, root: () -> View = { lesson.window.decorView }): RecyclerView {
        // Elvis binds tighter than the comparison, so a missing list or adapter counts as 0 items
        // and the wait continues.
        Screens.settleUntil { root().findViewById<RecyclerView>(id)?.adapter?.itemCount ?: 0 > 0 }
        // Laid out before returning, so callers can fetch view holders by adapter position.
        return root().findViewById<RecyclerView>(id).also { layout(it) }
    }

    private fun titles(list: RecyclerView) = (0 until list.adapter!!.itemCount).map {
        // The !! requires a bound holder at every position, so the list must have been laid out,
        // as list() does.
        list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<android.widget.TextView>(R.id.text_search_dictionary).text.toString()
    }

    @Test
    fun aDictionaryAddedForAnotherLanguageAndDraggedToTheTopIsOrderedSoOnTheServerAndOpensOnTheWordWhoseCopiedTextBecomesTheHint() {
        val lesson = open()
        // Opening the word dialog for "llamo" fixes the word later sent to the dictionary page.
        tap(lesson, "llamo")
        click(lesson, R.id.view_expand)
        click(lesson, R.id.view_show_more_dictionaries)
        // The available dictionaries must have loaded before a language is chosen.
        list(lesson, R.id.view_available_dictionaries)
        click(lesson, R.id.view_choose_language)
        val languages = ShadowDialog.getLatestDialog() as AlertDialog
        // German is found by its label rather than a fixed position in the dialog list.
        val german = (0 until languages.listView.adapter.count).first { languages.listView.adapter.getItem(it) == "German" }
        languages.listView.performItemClick(null, german, 0)
        Screens.settle(100)
        // The first German dictionary is appended after the user's two, giving [1, 2, 3] on the
        // server.
        Screens.tapItem(lesson, R.id.view_available_dictionaries, 0)
        Screens.settleUntil { dictionaries == listOf(1, 2, 3) }
        assertEquals(listOf(1, 2, 3), dictionaries)

        val active = list(lesson, R.id.view_active_dictionaries)
        // After the drag the server holds [3, 1, 2]: the new dictionary now comes ahead of the
        // first two.
        dragToTop(active)
        Screens.settleUntil { dictionaries == listOf(3, 1, 2) }
        assertEquals(listOf(3, 1, 2), dictionaries)
        // The list's titles follow the same order as the server's ids.
        assertEquals(listOf("Open ES-DE", "Open ES-EN", "Phrase finder ES-EN"), titles(active))

        Screens.tapItem(lesson, R.id.view_active_dictionaries, 0)
        Screens.settle(100)
        // The page loaded in the WebView is read through the Robolectric shadow.
        val page = shadowOf(lesson.findViewById<android.webkit.WebView>(R.id.dictionary_view)).lastLoadedUrl
        // The top dictionary opens on the tapped word.
        assertEquals("https://dictionary.example/es-de/llamo", page)
        (lesson.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("", "ich heiße"))
        click(lesson, R.id.view_paste)
        click(lesson, R.id.done_view)
        Screens.settleUntil { BackendStandIn.read { it.card(me.id, "es", "llamo") } != null }
        // The hint carries the locale "de" of the dictionary it was copied from.
        assertEquals(listOf("de" to "ich heiße"), BackendStandIn.read { it.card(me.id, "es", "llamo")!!.hints.map { h -> h.locale to h.text } })
    }

    @Test
    fun offlineBeforeAnyDictionaryIsStoredThePickerOpensNothingAndAResumeAddsNoSecondGridSpacing() {
        val controller = reader()
        val lesson = controller.get()
        tap(lesson, "llamo")
        click(lesson, R.id.view_expand)
        // Switched off only after the word dialog has loaded; the finally block below restores it
        // so later tests run online.
        BackendStandIn.offline = true
        try {
            click(lesson, R.id.view_show_more_dictionaries)
            // Nothing is stored locally for "es" while offline, so the picker has nothing to
            // offer.
            assertNull(Realm.getDefaultInstance().use { RealmUtils.fetchDictionariesForLanguage(it, "es") })
            click(lesson, R.id.view_choose_language)
            controller.pause().resume()
            // After a pause and resume the list must still have exactly one item decoration.
            assertEquals(1, lesson.findViewById<RecyclerView>(R.id.view_available_dictionaries).itemDecorationCount)
        } finally {
            BackendStandIn.offline = false
        }
    }

    @Test
    fun aResumedWordDialogShowsEachHintOnceAndOneOpenedFromVocabularyKeepsTheServersHintsAndMarksTheWordKnown() {
        val controller = reader()
        val lesson = controller.get()
        tap(lesson, "llamo")
        click(lesson, R.id.view_expand)
        // Looks up the latest blue dialog on every call, so after a resume it counts rows in the
        // current one; 0 when none is shown.
        val hints = { lesson.supportFragmentManager.fragments.filterIsInstance<DialogBlueWordFullFragment>().lastOrNull()?.view?.findViewById<android.view.ViewGroup>(R.id.hints_view)?.childCount ?: 0 }
        val shown = hints()
        assertTrue(shown > 0)
        controller.pause().resume()
        // A resume must not add the same hint rows a second time.
        assertEquals(shown, hints())

        EventBus.getDefault().post(EventsCardDialogs.OnShowFullBlueDialog().apply { term = "llamo" })   // closes it
        Screens.settle(100)
        // isFromVocabulary opens the dialog for "vivo" from the vocabulary rather than from the
        // page.
        EventBus.getDefault().post(EventsCardDialogs.OnShowFullBlueDialog().apply { term = "vivo"; isFromVocabulary = true })
        Screens.settleUntil { hints() > 0 }
        val fromServer = hints()
        controller.pause().resume()
        // The resumed dialog reloads its hints; the wait lets it reach the count seen before the
        // pause.
        Screens.settleUntil { hints() == fromServer }
        assertEquals(fromServer, hints())
        click(lesson, R.id.known_word)
        Screens.settleUntil { BackendStandIn.read { it.wordStatus(me.id, "es", "vivo") } == "known" }
        assertEquals("known", BackendStandIn.read { it.wordStatus(me.id, "es", "vivo") })
    }

    @Test
    fun aCardsHintsSwipedOrEditedIntoADuplicateAreStoredAndSentAndAnotherCardShowsItsOwnEmptyNotes() {
        val lesson = open()
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction {
                // The card is edited directly in Realm before the dialog opens, so the dialog
                // shows these values.
                val card = RealmUtils.fetchCard(it, "café", "es")!!
                card.notes = "my note"
                // Inserted ahead of the card's own "coffee" hint, giving [coffee shop, coffee,
                // cup].
                card.hints!!.add(0, HintModel().apply { id = 900; text = "coffee shop"; locale = "en"; term = "café" })
                card.hints!!.add(HintModel().apply { id = 901; text = "cup"; locale = "en"; term = "café" })
            }
        }
        tap(lesson, "café")
        click(lesson, R.id.view_expand)
        val dialog = lesson.supportFragmentManager.fragments.filterIsInstance<DialogYellowWordFullFragment>().first()
        val stored = { Realm.getDefaultInstance().use { realm -> RealmUtils.fetchCard(realm, "café", "es")!!.hints!!.map { it!!.text } } }
        val sent = { BackendStandIn.read { it.card(me.id, "es", "café")!!.hints.map { h -> h.text } } }
        // Dismissing position 1 removes "coffee" locally right away, leaving [coffee shop, cup].
        dialog.onHintDismissed("coffee", 1)
        assertEquals(listOf("coffee shop", "cup"), stored())
        Screens.settleUntil { sent() == listOf("coffee shop", "cup") }   // before the next upload, which may overtake it

        // Renaming "cup" at index 1 to "coffee shop" duplicates the first hint; the server then
        // keeps a single "coffee shop".
        dialog.onHintEdited(Realm.getDefaultInstance().use { realm -> RealmUtils.fetchCard(realm, "café", "es")!!.hints!![1] }, "coffee shop")
        Screens.settleUntil { sent() == listOf("coffee shop") }
        assertEquals(listOf("coffee shop"), sent())

        assertEquals("my note", lesson.findViewById<EditText>(R.id.notes).text.toString())
        // Switching the dialog to "leche" must also replace the note field, which shows that
        // card's empty notes.
        dialog.refreshContent("leche")
        assertEquals("", lesson.findViewById<EditText>(R.id.notes).text.toString())
    }

    @Test
    fun deletingTheLastDictionaryEmptiesTheUsersListOnTheServerAndInTheWordDialog() {
        val lesson = open()
        tap(lesson, "llamo")
        click(lesson, R.id.view_expand)
        click(lesson, R.id.view_show_more_dictionaries)
        // The user starts with two dictionaries, so removing the top row twice empties the list;
        // list() re-reads and lays it out after the first removal.
        repeat(2) { list(lesson, R.id.view_active_dictionaries).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.view_remove).performClick() }
        Screens.settleUntil { dictionaries.isEmpty() }
        assertEquals(emptyList<Int>(), dictionaries)
        assertEquals(0, lesson.findViewById<RecyclerView>(R.id.view_active_dictionaries).adapter!!.itemCount)
        click(lesson, R.id.view_back)
        // After going back, the word dialog shows no dictionary entries.
        assertEquals(0, lesson.findViewById<android.view.ViewGroup>(R.id.dictionaries_view).childCount)
    }

    @Test
    fun aCommunityHintPickedForAYellowWordIsAddedToItsCardOnTheServer() {
        val lesson = open()
        tap(lesson, "café")
        click(lesson, R.id.view_expand)
        click(lesson, R.id.tv_community_hints)
        // The search starts from the community fragment's view because hints_view also names the
        // word dialog's hint list.
        val hints = list(lesson, R.id.hints_view) {
            lesson.supportFragmentManager.fragments.filterIsInstance<CommunityHintsFragment>().first().requireView()
        }
        val position = (0 until hints.adapter!!.itemCount).first {
            // The hint is picked by its text, not its position.
            hints.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<android.widget.TextView>(R.id.hint).text == "café"
        }
        hints.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        Screens.settleUntil { BackendStandIn.read { it.card(me.id, "es", "café")!!.hints.size } == 2 }
        // The picked hint is appended after the card's existing "coffee".
        assertEquals(listOf("coffee", "café"), BackendStandIn.read { it.card(me.id, "es", "café")!!.hints.map { h -> h.text } })
        Realm.getDefaultInstance().use { realm ->
            assertEquals(2, RealmUtils.fetchCard(realm, "café", RealmUtils.fetchLanguage(realm))!!.hints!!.size)
        }
    }

    /** Settings, opened by Home's OnShowSettings signal, then their lesson settings entry. */
    private fun lessonSettings(): LessonSettingsFragment {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        EventBus.getDefault().post(EventsUI.OnShowSettings())
        // Follows the activity Home starts in response to the OnShowSettings event.
        val settings = Screens.follow(home) as SettingsActivity
        (settings.supportFragmentManager.findFragmentById(R.id.fragment_container) as PreferenceFragmentCompat)
            .findPreference<Preference>(GlobalSettings.LESSON_SETTINGS)!!.performClick()
        // Lets the fragment replacement commit so the container holds the lesson settings
        // fragment.
        shadowOf(Looper.getMainLooper()).idle()
        return settings.supportFragmentManager.findFragmentById(R.id.fragment_container) as LessonSettingsFragment
    }

    @Test
    fun aLargerTextSizeChosenInTheLessonSettingsShowsInALessonOpenedAfterwards() {
        val size = lessonSettings().findPreference<ListPreference>("text_size_preference")!!
        // The value is set only if the change listener accepts it, as a real choice in the list
        // would be.
        if (size.callChangeListener("32")) size.value = "32"
        val lesson = open()
        // 32 sp is converted to pixels with the device's display metrics, then compared with the
        // page's text size.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 32f, lesson.resources.displayMetrics), LessonWalk.pageText(lesson)!!.textSize)
    }

    @Test
    fun aHintLanguageAddedInTheLessonSettingsIsSavedToTheProfileOnTheServer() {
        val locales = RestClient.getInstance().retrofit.create(DictionaryService::class.java).dictionaryLocales
        // The locales call is executed synchronously and handed to the callback, so they are
        // stored before the settings list is built.
        DictionaryLocalesCallback().onResponse(locales, locales.execute())
        val settings = lessonSettings()
        val languages = settings.findPreference<PreferenceCategory>("dictionary_language_preference")!!
        // The category's last entry opens the language choice dialog.
        languages.getPreference(languages.preferenceCount - 1).performClick()
        val choices = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        choices.performItemClick(null, (0 until choices.adapter.count).first { choices.adapter.getItem(it) == "German" }, 0)
        // German is added after English in the profile.
        Screens.settleUntil { BackendStandIn.read { me.dictionaryLanguages.toList() } == listOf("en", "de") }
        assertEquals(listOf("en", "de"), BackendStandIn.read { me.dictionaryLanguages.toList() })
        // The category holds 3 entries afterwards.
        assertEquals(3, languages.preferenceCount)
    }

    @Test
    fun withNoSpeechEngineNothingIsSaidAndTheNextTapStartsOneThatSaysTheWord() {
        val lesson = open()
        tap(lesson, "llamo")
        click(lesson, R.id.view_expand)
        // signIn left no engine, so this first tap explains the voice in a dialog.
        click(lesson, R.id.iv_tts)
        assertTrue("the voice is explained once", ShadowDialog.getLatestDialog()?.isShowing == true)
        ShadowDialog.getLatestDialog().dismiss()
        // The engine the first tap created.
        val none = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // A failed start speaks nothing and shuts that engine down.
        none.onInitListener.onInit(TextToSpeech.ERROR)
        assertNull(none.lastSpokenText)
        assertTrue(none.isShutdown)

        click(lesson, R.id.iv_tts)
        // The explanation is shown once, not on the second tap.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        val engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // The second tap creates a new engine instead of reusing the shut-down one.
        assertTrue(engine !== none)
        engine.onInitListener.onInit(TextToSpeech.SUCCESS)
        // Once this engine starts, it speaks the word of the open dialog.
        assertEquals("llamo", engine.lastSpokenText)
    }
}
