/*
 * Reads the term and position from the arguments, gets the hints from the wordModel JSON or from
 * the local database, and lists at most MAX_HINTS of them as tappable rows. A tapped hint, or a
 * non-blank hint entered with the done action, goes to createCard. createCard asks the repository
 * to create the card in the current lesson. On success it posts a word or phrase event, depending
 * on whether the term is found as a stored word, and then queues a background job. The expand view
 * posts a request for the full blue dialog with the same term and position.
 */
package app.ui.card.dialog.popup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.torritra.R
import com.torritra.TorriTraApplication
import com.torritra.commons.events.EventsCardDialogs
import com.torritra.commons.events.EventsLesson
import com.torritra.commons.network.jobs.CardCreateJob
import com.torritra.commons.persistent.DataRepositoryManager
import com.torritra.commons.persistent.model.HintModel
import com.torritra.commons.persistent.model.WordModel
import com.torritra.commons.persistent.repositories.base.RepositoryResult
import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback
import com.torritra.util.RealmUtils
import com.torritra.util.ViewsUtils
import io.realm.Realm
import org.greenrobot.eventbus.EventBus
import java.util.Locale

/**
 * The small popup of a new (blue) word or of a phrase just selected (arguments term, position,
 * wordModel as JSON, createdPhrase): the word's top hints, a field for one's own hint, and a way
 * into the full dialog. Picking or typing a hint makes the card.
 */
class DialogBlueWordSmallFragment : Fragment() {

    private var term: String = ""
    private var position = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_lesson_dialog_blue_small, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        term = args.getString("term") ?: ""
        position = args.getInt("position")
        view.findViewById<TextView>(R.id.term).text = term
        // When the wordModel argument is present it is used; only without it is the lowercased
        // term looked up in the stored learning language.
        val hints: List<HintModel> = Realm.getDefaultInstance().use { realm ->
            val word = args.getString("wordModel")?.let { Gson().fromJson(it, WordModel::class.java) }
                ?: RealmUtils.fetchWord(realm, term.lowercase(Locale.getDefault()), RealmUtils.fetchLanguage(realm))
            // A missing word, or a word without hints, gives an empty list, so no hint rows are
            // added.
            word?.hints?.take(MAX_HINTS) ?: emptyList()
        }
        val layoutHints = view.findViewById<LinearLayout>(R.id.hints_view)
        for (hint in hints) {
            val row = layoutInflater.inflate(R.layout.list_item_hint_blue_dialog, layoutHints, false)
            ViewsUtils.setLocaleImage(row.findViewById<ImageView>(R.id.locale_hint), hint.locale)
            row.findViewById<TextView>(R.id.hint).text = hint.text
            // Popularity is formatted with the default locale, so its digits follow the device
            // language.
            row.findViewById<TextView>(R.id.tv_hint_popularity).text = String.format(Locale.getDefault(), "%d", hint.popularity)
            // The whole hint layout of a row is the tap target, and it creates the card with that
            // row's hint.
            row.findViewById<View>(R.id.hint_layout).setOnClickListener { createCard(hint) }
            layoutHints.addView(row)
        }
        val newHint = view.findViewById<EditText>(R.id.et_new_hint)
        newHint.setOnEditorActionListener { v, actionId, _ ->
            if (actionId != EditorInfo.IME_ACTION_DONE || v.text.isBlank()) return@setOnEditorActionListener false
            val hint = HintModel()
            // The term is lowercased in the same way as in createCard, so the hint and the card
            // refer to the same key.
            hint.term = term.lowercase(Locale.getDefault())
            hint.text = v.text.toString().trim()
            // The typed hint takes the stored user's dictionary locale, or "en" when there is no
            // user or no locale.
            hint.locale = Realm.getDefaultInstance().use { RealmUtils.fetchUser(it)?.dictionaryLocale } ?: "en"
            createCard(hint)
            true
        }
        // The word is said as the popup opens when automatic speech is on.
        val speak = EventsLesson.OnSpeakAction()
        // The speak event carries the popup's term as shown, without lowercasing.
        speak.term = term
        speak.isFromAuto = true
        EventBus.getDefault().post(speak)
        // The expand request keeps the position from the arguments, so the full dialog refers to
        // the same place in the text.
        view.findViewById<View>(R.id.view_expand).setOnClickListener {
            val event = EventsCardDialogs.OnShowFullBlueDialog()
            event.term = term
            event.position = position
            EventBus.getDefault().post(event)
        }
    }

    /** The card is made with the hint; a word's card recolours the page, a phrase adds its own. */
    private fun createCard(hint: HintModel) {
        // The same lowercased term is used for the create call, the word lookup and the job, so
        // all three refer to one key.
        val normalizedTerm = term.lowercase(Locale.getDefault())
        val manager = DataRepositoryManager.getInstance()
        manager.cardCreate(manager.lessonId, normalizedTerm, hint, object : RepositoryResultCallback<RepositoryResult> {
            override fun onSuccess(result: RepositoryResult) {
                Realm.getDefaultInstance().use { realm ->
                    val word = RealmUtils.fetchWord(realm, normalizedTerm, RealmUtils.fetchLanguage(realm))
                    // A term found as a stored word is treated as a word, and its importance is
                    // sent with OnCardCreated. Otherwise it is treated as a phrase.
                    if (word != null) {
                        val created = EventsLesson.OnCardCreated()
                        created.term = normalizedTerm
                        created.importance = word.importance
                        EventBus.getDefault().post(created)
                    } else {
                        val created = EventsLesson.OnPhraseCreated()
                        created.term = normalizedTerm
                        EventBus.getDefault().post(created)
                        // Only the phrase branch also posts a dialog-dismissed event.
                        EventBus.getDefault().post(EventsCardDialogs.OnDialogDismissed())
                    }
                }
                // The job is queued in both branches, after the events are posted. This throws if
                // the application instance or its job manager is null.
                TorriTraApplication.instance!!.jobManager!!.addJobInBackground(CardCreateJob(normalizedTerm))
            }

            // Errors are dropped: no message is shown, no event is posted and no job is queued.
            override fun onError() {}
        })
    }

    companion object {
        /**
         * This caps the rows; a word with five hints shows its first three.
         */
        private const val MAX_HINTS = 3
    }
}
