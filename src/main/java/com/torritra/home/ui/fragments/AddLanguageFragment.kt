/*
 * Works out which offered languages the user can still add and shows one row for each. The current
 * language and every stored language context give the set of codes already learned. Each offered
 * code outside that set becomes a row. The offered codes and their titles come from two string
 * arrays that are paired by index. The list is built once, in onCreateView. Picking a row sends
 * only the code, on the event bus.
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
import io.realm.Realm
import org.greenrobot.eventbus.EventBus

/**
 * The languages the user can still add (those the app offers, less the ones they learn). Picking
 * one posts OnLanguageAdded: Home closes this page and selects the language, which adds it to the
 * user's languages on the server. Back posts OnLanguageAddDismissed.
 */
class AddLanguageFragment : Fragment() {

    private val adapter = HomeRowsAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_home_add_language, container, false)
        view.findViewById<View>(R.id.iv_back).setOnClickListener {
            EventBus.getDefault().post(EventsUI.OnLanguageAddDismissed())
        }
        val list = view.findViewById<RecyclerView>(R.id.rv_languages)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter

        // The current language and the context codes go into one set, so a code held in both
        // counts once and the filter below is a plain membership test.
        val learning = HashSet<String>()
        // use closes the Realm instance when the block ends, and only plain code strings leave it.
        Realm.getDefaultInstance().use { realm ->
            RealmUtils.fetchUser(realm)?.language?.let { learning += it }
            RealmUtils.fetchLanguageContexts(realm)?.results?.forEach { context -> context.language?.code?.let { learning += it } }
        }
        val codes = resources.getStringArray(R.array.home_language_codes)
        val titles = resources.getStringArray(R.array.home_language_titles)
        // Codes and titles are matched by index, so titles must hold at least as many entries, in
        // the same order. For example, codes [en, fr, de] and learning {fr} keep indices 0 and 2,
        // which give rows for en and de, each flagged with its own code.
        adapter.rows = codes.indices.filter { codes[it] !in learning }.map { i ->
            HomeRowsAdapter.Row(title = titles[i], flag = codes[i], onClick = { addLanguage(codes[i]) })
        }
        // The empty message shows only when the user already learns every offered language.
        view.findViewById<View>(R.id.tv_empty).visibility = if (adapter.rows.isEmpty()) View.VISIBLE else View.GONE
        return view
    }

    private fun addLanguage(code: String) {
        val added = EventsLanguage.OnLanguageAdded()
        added.language = code
        EventBus.getDefault().post(added)
    }
}
