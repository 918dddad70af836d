/*
 * Shows a list of challenges: active and then past challenges are fetched from the network, each
 * response is stored in Realm, and the list is rebuilt from Realm after every change. onCreate
 * wires the views, and both onResume and swipe-to-refresh call fetchChallenges, which first shows
 * what is already stored and then sends the past request only after a successful active one.
 * updateList reads the stored lists back, filters them by the current language, and orders active,
 * past joined and past not-joined groups with ChallengeComparator. It hands the result to one
 * reused adapter.
 */
package com.torritra.home.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.torritra.R
import com.torritra.commons.interfaces.BaseItemClickListener
import com.torritra.commons.network.RestClient
import com.torritra.commons.network.api.ChallengeService
import com.torritra.commons.persistent.model.ChallengeListModel
import com.torritra.commons.persistent.model.ChallengeModel
import com.torritra.commons.ui.activities.BaseActivity
import com.torritra.util.GlobalSettings
import com.torritra.util.LocaleManager
import com.torritra.util.RealmUtils

import app.home.ui.challenges.adapter.ChallengeAdapter

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import io.github.inflationx.viewpump.ViewPumpContextWrapper
import io.realm.Realm
import io.realm.RealmList

import java.util.Collections
import java.util.Comparator

import org.joda.time.DateTime

class ChallengesActivity : BaseActivity() {
    lateinit var realm: Realm
    lateinit var recyclerView: RecyclerView
    lateinit var progressView: View
    lateinit var swipeRefresh: SwipeRefreshLayout
    /**
     * Created on the first updateList call and reused afterwards; later calls only replace its
     * items.
     */
    var adapter: ChallengeAdapter? = null
    /**
     * The single shared comparator used to order each group of challenges.
     */
    val comparator = ChallengeComparator
    /**
     * Created lazily on the first fetch and kept for later refreshes.
     */
    var challengeService: ChallengeService? = null

    /**
     * Applies the stored locale first and then wraps the result with ViewPump, so resources
     * resolve in the chosen language.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(LocaleManager.setLocale(newBase)))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme has to be set before setContentView, or the inflated views would not pick it
        // up.
        if (GlobalSettings.darkTheme) {
            setTheme(R.style.TorriTraTheme_Dark)
        } else {
            setTheme(R.style.TorriTraTheme_Light)
        }
        setContentView(R.layout.activity_challenges)
        realm = Realm.getDefaultInstance()
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        if (delegate.supportActionBar != null) {
            delegate.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            delegate.supportActionBar!!.title = getString(R.string.torritra_challenges)
        }

        swipeRefresh = findViewById(R.id.swipe_container)
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_dark,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_red_dark)
        // A pull-to-refresh runs the same fetch as onResume.
        swipeRefresh.setOnRefreshListener {
            fetchChallenges()
        }

        recyclerView = findViewById(R.id.rv_challenges)
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = layoutManager

        progressView = findViewById(R.id.progress_circular)
    }

    /**
     * Runs on every return to the screen, including right after onCreate, so the list is reloaded
     * each time it becomes visible.
     */
    override fun onResume() {
        super.onResume()
        fetchChallenges()
    }

    /**
     * Closes the instance opened in onCreate; the fetch and update steps open and close their own.
     */
    override fun onDestroy() {
        super.onDestroy()
        realm.close()
    }

    /**
     * The up arrow behaves like back, and the item is still passed on to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Shows stored data at once through updateList and then requests the active challenges. Past
     * ones are requested only after the active ones succeed, so the spinner stays until the second
     * request ends or a step fails.
     */
    fun fetchChallenges() {
        updateList()
        if (challengeService == null) {
            challengeService = RestClient.getInstance().retrofit.create(ChallengeService::class.java)
        }
        // use closes this instance when the block ends, including on the early return below; the
        // callbacks run later and open their own.
        Realm.getDefaultInstance().use { realm ->
            val language = RealmUtils.fetchLanguage(realm)
            progressView.visibility = View.VISIBLE
            // With no stored user, nothing is requested and the spinners are hidden again.
            val user = RealmUtils.fetchUser(realm) ?: run {
                progressView.visibility = View.GONE
                swipeRefresh.isRefreshing = false
                return
            }
            // The user is only checked for presence; the request carries just the language.
            challengeService!!.getActiveChallengesWithParameters(language).enqueue(object : Callback<ChallengeListModel> {
                override fun onResponse(call: Call<ChallengeListModel>, response: Response<ChallengeListModel>) {
                    // A failed status hides the spinners and skips the past request entirely.
                    if (response.isSuccessful) {
                        val model = response.body()
                        // The key is built from the language read now, not the one the request was
                        // sent with.
                        Realm.getDefaultInstance().use { realm ->
                            val challengeLanguage = RealmUtils.fetchLanguage(realm)
                            // With language "es" the key becomes "es_active"; the model is stored
                            // or updated inside one transaction.
                            realm.beginTransaction()
                            model!!.languageAndType = "${challengeLanguage}_active"
                            realm.copyToRealmOrUpdate(model)
                            realm.commitTransaction()
                        }
                        // Active challenges are shown before the past request is sent.
                        updateList()
                        // Sent only after the active results are stored; its arguments are passed
                        // through unchanged.
                        challengeService!!.getPastChallengesWithParameters(language, 200, true)
                                .enqueue(object : Callback<ChallengeListModel> {
                                    override fun onResponse(call: Call<ChallengeListModel>, response: Response<ChallengeListModel>) {
                                        // Spinners are hidden on any response, successful or not.
                                        progressView.visibility = View.GONE
                                        swipeRefresh.isRefreshing = false
                                        if (response.isSuccessful) {
                                            val model = response.body()
                                            Realm.getDefaultInstance().use { realm ->
                                                realm.beginTransaction()
                                                // Uses the language captured before the first
                                                // request, so "es" gives "es_past".
                                                model!!.languageAndType = "${language}_past"
                                                realm.copyToRealmOrUpdate(model)
                                                realm.commitTransaction()
                                                updateList()
                                            }
                                        }
                                    }

                                    override fun onFailure(call: Call<ChallengeListModel>, t: Throwable) {
                                        progressView.visibility = View.GONE
                                        swipeRefresh.isRefreshing = false
                                    }
                                })
                    } else {
                        progressView.visibility = View.GONE
                        swipeRefresh.isRefreshing = false
                    }
                }

                // If the active request fails, the past request is never sent and the list keeps
                // what was already shown.
                override fun onFailure(call: Call<ChallengeListModel>, t: Throwable) {
                    progressView.visibility = View.GONE
                    swipeRefresh.isRefreshing = false
                    t.printStackTrace()
                }
            })
        }
    }

    /**
     * Builds the shown list from stored data: active first, then past joined, then past
     * not-joined, each group sorted on its own, so group order always wins over the comparator.
     * With nothing stored the list is empty.
     */
    fun updateList() {
        Realm.getDefaultInstance().use { realm ->
            val items = RealmList<ChallengeModel>()
            val language = RealmUtils.fetchLanguage(realm)
            val activeChallengeListModel = RealmUtils.fetchActiveChallengesForLanguage(realm, language)
            val activeChallenges = RealmList<ChallengeModel>()
            if (activeChallengeListModel != null) {
                // Active entries are kept if their language is missing or matches the current one,
                // or if joined. With current language "es", a joined "fr" challenge stays and an
                // unjoined one is dropped.
                activeChallengeListModel.results!!.forEach {
                    if (it.isActive) {
                        if (it.language == null || language == it.language || it.isJoined) {
                            activeChallenges.add(it)
                        }
                    }
                }
            }
            Collections.sort(activeChallenges, comparator)
            items.addAll(activeChallenges)

            val pastChallengeListModel = RealmUtils.fetchPastChallengesForLanguage(realm, language)
            if (pastChallengeListModel != null) {
                val pastJoinedChallenges = RealmList<ChallengeModel>()
                // Past joined challenges are kept whatever their language.
                pastChallengeListModel.results!!.forEach {
                    if (!it.isActive) {
                        if (it.isJoined) {
                            pastJoinedChallenges.add(it)
                        }
                    }
                }
                val pastNotJoinedChallenges = RealmList<ChallengeModel>()
                // Past not-joined challenges need no language or the current one.
                pastChallengeListModel.results!!.forEach {
                    if (!it.isActive) {
                        if (!it.isJoined) {
                            if (it.language == null || language == it.language) {
                                pastNotJoinedChallenges.add(it)
                            }
                        }
                    }
                }
                Collections.sort(pastJoinedChallenges, comparator)
                items.addAll(pastJoinedChallenges)
                Collections.sort(pastNotJoinedChallenges, comparator)
                items.addAll(pastNotJoinedChallenges)
            }

            // The first call creates the adapter and its click handler; later calls keep the same
            // adapter and only swap its items.
            if (adapter == null) {
                adapter = ChallengeAdapter(items)
                adapter!!.itemClickListener = object : BaseItemClickListener<ChallengeModel> {
                    override fun onItemClick(data: ChallengeModel) {
                        // Opens the details only while the Realm object is still valid, passing
                        // its title and pk as extras.
                        if (data.isValid) {
                            val intent = Intent(this@ChallengesActivity, ChallengeDetailsActivity::class.java)
                            intent.putExtra("title", data.title)
                            intent.putExtra("pk", data.pk)
                            startActivity(intent)
                        }
                    }
                }

            } else {
                adapter!!.setData(items)
            }
            recyclerView.adapter = adapter
        }
    }

    /**
     * Orders not-joined before joined, then by end date, then language, then title. In the active
     * group, which mixes both, every joined challenge therefore lands after every not-joined one,
     * whatever the dates.
     */
    object ChallengeComparator : Comparator<ChallengeModel> {
        override fun compare(a: ChallengeModel, b: ChallengeModel): Int {
            // A challenge with no end date gets the date five years from the start of today in
            // place of one, the same for every comparison, so it can still be compared.
            val endDateA = if (a.endDate == null) DateTime().withTimeAtStartOfDay().plusYears(5).toString() else a.endDate
            val endDateB = if (b.endDate == null) DateTime().withTimeAtStartOfDay().plusYears(5).toString() else b.endDate
            // Challenges without a language sort after those with one
            val languageA = a.language ?: "zzzzzz"
            val languageB = b.language ?: "zzzzzz"
            // If a is joined and b is not, returning 1 places a after b.
            return if (a.isJoined && !b.isJoined) 1
            else if (!a.isJoined && b.isJoined) -1
            else if (endDateA == endDateB) {
                if (languageA == languageB) {
                    a.title!!.compareTo(b.title!!)
                } else languageA.compareTo(languageB)
            } else {
                // End dates compare as plain strings, character by character.
                endDateA!!.compareTo(endDateB!!)
            }
        }
    }

    companion object {
        const val defaultIndex = 0
    }
}
