/*
 * Lists the languages stored as the user's language contexts and checks the one equal to the
 * stored user's current language. The list is rebuilt from the local store on start, when the
 * selector opens and when the language changes; this fragment makes no request of its own. Rows
 * and the add button only post events and leave the handling to others.
 */
package com.torritra.home.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torritra.R
import com.torritra.commons.events.EventsLanguage
import com.torritra.commons.events.EventsUI
import com.torritra.util.RealmUtils
import com.torritra.util.TorriTraUtils
import io.realm.Realm
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Home's languages drawer: the user's languages as stored from `userLanguages`, the current one
 * checked. Picking one posts OnLanguageSelected (Home closes the drawer and switches); "add a
 * language" posts OnLanguageAddClicked (Home shows AddLanguageFragment in its place).
 */
class LanguagesFragment : Fragment() {

    private val adapter = HomeRowsAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_home_languages, container, false)
        val list = view.findViewById<RecyclerView>(R.id.rv_languages)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        view.findViewById<View>(R.id.tv_add_language).setOnClickListener {
            EventBus.getDefault().post(EventsUI.OnLanguageAddClicked())
        }
        return view
    }

    override fun onStart() {
        super.onStart()
        TorriTraUtils.registerForEvents(this)
        loadLanguages()
    }

    override fun onStop() {
        super.onStop()
        TorriTraUtils.unregisterForEvents(this)
    }

    /**
     * Opening the drawer reloads the list, so languages stored since the last start appear.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLanguageSelectorOpened(event: EventsUI.OnLanguageSelectorOpened) {
        loadLanguages()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLanguageUpdated(event: EventsLanguage.OnLanguageUpdated) {
        loadLanguages()
    }

    private fun loadLanguages() {
        // Events can arrive while the fragment is detached, and getString needs it attached.
        if (!isAdded) return
        val rows = ArrayList<HomeRowsAdapter.Row>()
        Realm.getDefaultInstance().use { realm ->
            val current = RealmUtils.fetchUser(realm)?.language
            // Contexts without a language are dropped, and a null result gives an empty list.
            val languages = RealmUtils.fetchLanguageContexts(realm)?.results?.mapNotNull { it.language }.orEmpty()
            for (language in languages) {
                // Languages without a code are skipped. A missing title falls back to the code.
                val code = language.code ?: continue
                val title = language.title ?: code
                // Only supported == false marks a row as beta, so null counts as supported.
                // knownWords null shows as 0. Only the row whose code equals the current language
                // is checked.
                rows += HomeRowsAdapter.Row(
                    title = if (language.supported == false) getString(R.string.home_languages_beta, title) else title,
                    subtitle = getString(R.string.home_languages_known_words, language.knownWords ?: 0),
                    flag = code,
                    checked = code == current,
                    onClick = { selectLanguage(code) }
                )
            }
            // Before the first languages answer is stored, the current language still shows.
            if (rows.isEmpty() && current != null) {
                // The fallback row uses the code as both title and flag and has no subtitle.
                rows += HomeRowsAdapter.Row(title = current, flag = current, checked = true, onClick = { selectLanguage(current) })
            }
        }
        adapter.rows = rows
    }

    private fun selectLanguage(code: String) {
        val selected = EventsLanguage.OnLanguageSelected()
        selected.language = code
        EventBus.getDefault().post(selected)
    }
}
