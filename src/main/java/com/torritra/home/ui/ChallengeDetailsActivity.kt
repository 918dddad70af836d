/*
 * Shows one challenge, found in Realm by the id passed in the "pk" extra. It binds the title,
 * badge, dates, counts, rank and join button, then fills a leaderboard and per-user stats from
 * ChallengeService requests. onCreate binds the views and reads the id. Each onResume runs
 * updateChallengeUi before loadRankings, so the sort key is chosen before the ranking request is
 * sent. Every method opens its own Realm instance and looks the challenge up again by id instead
 * of keeping a model across callbacks. The lazily created challengeService and the rankingSortBy
 * key are shared by all request paths.
 */
package com.torritra.home.ui

import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.format.DateUtils
import android.text.style.RelativeSizeSpan
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torritra.TorriTraApplication
import com.torritra.R
import com.torritra.commons.network.RestClient
import com.torritra.commons.network.api.ChallengeService
import com.torritra.commons.persistent.model.ChallengeJoinedStatsModel
import com.torritra.commons.persistent.model.ChallengeModel
import com.torritra.commons.persistent.model.ChallengeRankingsListModel
import com.torritra.commons.persistent.model.ChallengeStatsModel
import com.torritra.commons.ui.activities.BaseActivity
import com.torritra.commons.ui.fragments.RegisterReminderFragment
import com.torritra.home.ui.views.LanguageStatView
import com.torritra.util.GlobalSettings
import com.torritra.util.TorriTraUtils
import com.torritra.util.LocaleManager
import com.torritra.util.RealmUtils

import app.ui.home.challenges.adapters.ChallengeRankingsAdapter
import app.ui.home.challenges.SignupCallback

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import io.github.inflationx.calligraphy3.CalligraphyTypefaceSpan
import io.github.inflationx.calligraphy3.TypefaceUtils

import java.util.Locale

import org.joda.time.DateTime

import com.nostra13.universalimageloader.core.ImageLoader
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import io.realm.Realm
import io.realm.RealmList

class ChallengeDetailsActivity : BaseActivity() {

    /**
     * Created on first use by whichever request path runs first, then reused by all later
     * requests.
     */
    private var challengeService: ChallengeService? = null
    /**
     * Primary key of the challenge being shown. It stays 0 until onCreate reads it from the
     * intent, and every Realm lookup in this class uses it.
     */
    private var challengeId: Int = 0
    /**
     * Ranking sort key sent with getChallengeRanking. updateChallengeUi sets it from the challenge
     * type, and the adapter's sort listener overwrites it when the user picks another column.
     */
    private var rankingSortBy = "earned_coins"
    /**
     * When true, updateChallengeUi keeps the join button hidden whatever the challenge state is.
     */
    var joinHidden = false
    private var rankingsAdapter: ChallengeRankingsAdapter? = null
    private var progressCircular: View? = null
    private var challengeBadge: ImageView? = null
    private var userLingqs: TextView? = null
    private var challengeTitle: TextView? = null
    private var challengeDuration: TextView? = null
    private var participants: TextView? = null
    private var knownWords: TextView? = null
    private var lingqs: TextView? = null
    private var description: TextView? = null
    private var joinButton: TextView? = null
    private var rank: TextView? = null
    private var leaderboard: RecyclerView? = null
    private var userStats: LinearLayout? = null
    private var statsTitle: View? = null

    override fun attachBaseContext(newBase: Context) {
        // The chosen locale is applied to the base context first, and the ViewPump wrapper goes
        // around it, so inflated views get both the locale and the calligraphy font handling.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(LocaleManager.setLocale(newBase)))
    }

    /**
     * Shows a fragment over the whole content area with slide-in and fade animations, and avoids
     * putting a second back stack entry with the same tag on top.
     */
    fun showFragment(fragment: Fragment, fragmentTag: String?) {
        // If popping back to an existing entry with this tag succeeds, that fragment is already on
        // screen and nothing else is done.
        if (supportFragmentManager.popBackStackImmediate(fragmentTag, 0)) {
            return
        }
        val ft = supportFragmentManager.beginTransaction()
        ft.setCustomAnimations(R.anim.slide_in_bottom_y, R.anim.fade_out, R.anim.slide_in_bottom_y, R.anim.fade_out)
        // A fragment that is already attached is replaced in place; otherwise it is added on top
        // of the content view.
        if (fragment.isAdded) {
            ft.replace(android.R.id.content, fragment, fragmentTag)
        } else {
            ft.add(android.R.id.content, fragment, fragmentTag)
        }
        // Reads the name of the topmost back stack entry, or leaves it null when the stack is
        // empty.
        var current: String? = null
        if (supportFragmentManager.backStackEntryCount > 0) current =
            supportFragmentManager.getBackStackEntryAt(supportFragmentManager.backStackEntryCount - 1).name
        // Pushes a back stack entry unless the top entry already carries this tag. For example,
        // tapping join twice adds only one reminder entry.
        if (current != null) {
            if (current != fragmentTag) {
                ft.addToBackStack(fragmentTag)
            }
        } else {
            ft.addToBackStack(fragmentTag)
        }
        // Commits even if the activity state has already been saved, so a click that arrives late
        // does not throw.
        ft.commitAllowingStateLoss()
    }


    /**
     * Loads the signed-in user's progress for this challenge and renders it through showUserStats.
     * It uses the joined-stats endpoint when the stored challenge is joined and the unjoined
     * endpoint otherwise.
     */
    private fun fetchJoinStats() {
        if (challengeService == null) challengeService = RestClient.getInstance().retrofit.create(ChallengeService::class.java)
        // The Realm instance is closed when this block ends. Only the code string is read from the
        // model before the asynchronous calls are enqueued.
        Realm.getDefaultInstance().use { realm ->
            val challengeModel = RealmUtils.fetchChallenge(realm, challengeId)
            if (challengeModel != null) {
                if (challengeModel.isValid) {
                    if (challengeModel.isJoined) {
                        // The code is read with !!, so a stored challenge without a code throws
                        // here.
                        challengeService!!.getJoinedChallengeStats(challengeModel.code!!)
                            .enqueue(object : Callback<ChallengeJoinedStatsModel?> {
                                override fun onResponse(
                                    call: Call<ChallengeJoinedStatsModel?>,
                                    response: Response<ChallengeJoinedStatsModel?>,
                                ) {
                                    // Retrofit delivers this callback on the main thread, so the
                                    // views can be changed directly. Unsuccessful responses and
                                    // failures leave the stats area as it was.
                                    if (response.isSuccessful) {
                                        showUserStats(this@ChallengeDetailsActivity, response.body())
                                    }
                                }

                                override fun onFailure(
                                    call: Call<ChallengeJoinedStatsModel?>,
                                    t: Throwable,
                                ) {
                                }
                            })
                    } else {
                        challengeService!!.getUnJoinedChallengeStats(challengeModel.code!!)
                            .enqueue(object : Callback<ChallengeJoinedStatsModel?> {
                                override fun onResponse(
                                    call: Call<ChallengeJoinedStatsModel?>,
                                    response: Response<ChallengeJoinedStatsModel?>,
                                ) {
                                    if (response.isSuccessful) {
                                        showUserStats(this@ChallengeDetailsActivity, response.body())
                                    }
                                }

                                override fun onFailure(
                                    call: Call<ChallengeJoinedStatsModel?>,
                                    t: Throwable,
                                ) {
                                }
                            })
                    }
                }
            }
        }
    }

    /**
     * Binds every field of the stored challenge to the screen, wires the join button, picks the
     * ranking sort key and starts the server requests for user stats and aggregate counts.
     */
    fun updateChallengeUi() {
        Realm.getDefaultInstance().use { realm ->
            val challengeModel = RealmUtils.fetchChallenge(realm, challengeId)
            if (challengeModel != null) {
                if (challengeModel.isValid) {
                    // Maps the type to a sort key: THOUSAND gives known_words, MONTHLY gives
                    // lingqs, and the three 90-day types or a null type give earned_coins. Any
                    // other type keeps the previous key.
                    if (challengeModel.challengeType != null) {
                        if (challengeModel.challengeType == ChallengeModel.TYPE_THOUSAND) {
                            rankingSortBy = "known_words"
                        } else if (challengeModel.challengeType == ChallengeModel.TYPE_MONTHLY) {
                            rankingSortBy = "lingqs"
                        } else if (challengeModel.challengeType == ChallengeModel.TYPE_NINETY_DAYS || challengeModel.challengeType == ChallengeModel.TYPE_MONTHLY90DAYS || challengeModel.challengeType == ChallengeModel.TYPE_HARDCORE90DAYS) {
                            rankingSortBy = "earned_coins"
                        }
                    } else {
                        rankingSortBy = "earned_coins"
                    }
                    // The rank shows only for a joined challenge whose type is set and is neither
                    // MONTHLY nor THOUSAND, for example a joined NINETY_DAYS challenge. That
                    // branch reads challenger with !!.
                    if (!challengeModel.isJoined || challengeModel.challengeType == null || challengeModel.challengeType == ChallengeModel.TYPE_MONTHLY || challengeModel.challengeType == ChallengeModel.TYPE_THOUSAND) {
                        rank!!.visibility = View.GONE
                    } else {
                        rank!!.visibility = View.VISIBLE
                        val spannable = buildStatLabel(challengeModel.challenger!!.rank, "Rank")
                        rank!!.setText(spannable, TextView.BufferType.SPANNABLE)
                    }

                    // When both badge and badgeUrl are set, both load into the same ImageView and
                    // the badgeUrl request is issued last.
                    if (challengeModel.badge != null) ImageLoader.getInstance()
                        .displayImage(challengeModel.badge!!, challengeBadge!!)
                    if (challengeModel.badgeUrl != null) ImageLoader.getInstance()
                        .displayImage(challengeModel.badgeUrl!!, challengeBadge!!)
                    challengeTitle!!.text = challengeModel.title
                    // A date range is shown only for non-permanent challenges that have both
                    // dates. The ISO strings are parsed to epoch millis and formatted as one date
                    // range with abbreviated month names.
                    if (!challengeModel.isPermanent && challengeModel.startDate != null && challengeModel.endDate != null) {
                        challengeDuration!!.visibility = View.VISIBLE
                        challengeDuration!!.text = String.format(
                            Locale.getDefault(),
                            "%s",
                            DateUtils.formatDateRange(
                                this,
                                DateTime.parse(challengeModel.startDate).millis,
                                DateTime.parse(challengeModel.endDate).millis,
                                DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_ABBREV_MONTH
                            )
                        )
                    } else {
                        challengeDuration!!.visibility = View.GONE
                    }
                    // The button is visible only when the challenge is active, not yet joined, and
                    // joinHidden is false. Joined, inactive or hidden cases all resolve to GONE.
                    if (challengeModel.isActive && challengeModel.isJoined || joinHidden) {
                        joinButton!!.visibility = View.GONE
                    } else if (challengeModel.isActive) {
                        joinButton!!.visibility = View.VISIBLE
                    } else {
                        joinButton!!.visibility = View.GONE
                    }
                    // The listener looks the challenge and user up again at click time, so it acts
                    // on the current Realm state rather than the values bound when the UI was
                    // built.
                    joinButton!!.setOnClickListener {
                        if (challengeService == null) challengeService =
                            RestClient.getInstance().retrofit.create(ChallengeService::class.java)
                        Realm.getDefaultInstance().use { realm ->
                            val storedChallenge = RealmUtils.fetchChallenge(realm, challengeId)
                            if (storedChallenge != null && storedChallenge.isValid) {
                                val user = RealmUtils.fetchUser(realm)
                                if (user != null) {
                                    // Users with an unregistered username get the registration
                                    // reminder instead of a signup request. An existing reminder
                                    // fragment is reused through its tag.
                                    if (TorriTraUtils.isUsernameUnregistered(user.username)) {
                                        var fragment =
                                            supportFragmentManager.findFragmentByTag(
                                                RegisterReminderFragment::class.java.name
                                            ) as RegisterReminderFragment?
                                        if (fragment == null) fragment = RegisterReminderFragment()
                                        showFragment(
                                            fragment,
                                            RegisterReminderFragment::class.java.canonicalName
                                        )
                                    } else {
                                        // The challenge title is handed to SignupCallback along
                                        // with this activity.
                                        val message = storedChallenge.title
                                        challengeService!!.signupForChallenge(storedChallenge.code)
                                            .enqueue(SignupCallback(message, this@ChallengeDetailsActivity))
                                    }
                                }
                            }
                        }
                    }
                    // For joined monthly challenges the user's TorriTra count is shown directly; for
                    // thousand challenges only the title is hidden; all other cases load stats
                    // from the server.
                    if (challengeModel.isJoined && challengeModel.challengeType != null && challengeModel.challengeType == ChallengeModel.TYPE_MONTHLY) {
                        userLingqs!!.text =
                            String.format(Locale.getDefault(), "%d", challengeModel.challenger!!.lingqs)
                        findViewById<TextView>(R.id.tv_user_progress).text = getString(R.string.torritra_lingqs)
                        statsTitle!!.visibility = View.VISIBLE
                    } else if (challengeModel.isJoined && challengeModel.challengeType != null && challengeModel.challengeType == ChallengeModel.TYPE_THOUSAND) {
                        statsTitle!!.visibility = View.GONE
                    } else {
                        userLingqs!!.text = getString(R.string.challenges_target)
                        findViewById<TextView>(R.id.tv_user_progress).text = getString(R.string.challenges_my_progress)
                        fetchJoinStats()
                    }
                    // Shows the locally stored counts right away. The stats callback below redraws
                    // them once the server values arrive.
                    bindStatCounts(challengeModel)
                    description!!.text = challengeModel.description
                    // Stats are fetched on every call; the service is created here unless
                    // fetchJoinStats or loadRankings made it already.
                    if (challengeService == null) challengeService = RestClient.getInstance().retrofit.create(ChallengeService::class.java)
                    // Requests the aggregate stats each time this method runs, which includes
                    // every onResume.
                    run {
                        challengeService!!.getChallengeStats(challengeModel.code!!)
                            .enqueue(object : Callback<RealmList<ChallengeStatsModel?>?> {
                                override fun onResponse(
                                    call: Call<RealmList<ChallengeStatsModel?>?>,
                                    response: Response<RealmList<ChallengeStatsModel?>?>,
                                ) {
                                    if (response.isSuccessful) {
                                        // A successful response with an empty body throws at
                                        // models!!.
                                        val models = response.body()
                                        Realm.getDefaultInstance()
                                            .use { realm ->
                                                val storedChallenge =
                                                    RealmUtils.fetchChallenge(realm, challengeId)
                                                if (storedChallenge != null) {
                                                    // The counts are written inside one Realm
                                                    // transaction on the main thread, and the saved
                                                    // model is then rebound to the three count views.
                                                    realm.beginTransaction()
                                                    // Stat codes carry the challenge's TorriTra and known-word counts
                                                    for (statsModel in models!!) {
                                                        if (statsModel!!.code == "CC") storedChallenge.lingqs =
                                                            statsModel.value
                                                        if (statsModel.code == "KW") storedChallenge.knownWords =
                                                            statsModel.value
                                                    }
                                                    realm.copyToRealmOrUpdate(storedChallenge)
                                                    realm.commitTransaction()
                                                    bindStatCounts(storedChallenge)
                                                }
                                            }
                                    }
                                }

                                override fun onFailure(
                                    call: Call<RealmList<ChallengeStatsModel?>?>,
                                    t: Throwable,
                                ) {
                                }
                            })
                    }
                }
            }
        }
    }

    /**
     * Loads the leaderboard for the current rankingSortBy and either creates the adapter or
     * refreshes it.
     */
    fun loadRankings() {
        if (challengeService == null) challengeService = RestClient.getInstance().retrofit.create(ChallengeService::class.java)
        Realm.getDefaultInstance().use { realm ->
            val challengeModel = RealmUtils.fetchChallenge(realm, challengeId)
            if (challengeModel != null) {
                if (challengeModel.isValid) {
                    val user = RealmUtils.fetchUser(realm)
                    // The spinner shows only while a request is made.
                    if (user != null) {
                        progressCircular!!.visibility = View.VISIBLE
                        challengeService!!.getChallengeRanking(challengeModel.code, rankingSortBy)
                            .enqueue(object : Callback<ChallengeRankingsListModel?> {
                                override fun onResponse(
                                    call: Call<ChallengeRankingsListModel?>,
                                    response: Response<ChallengeRankingsListModel?>,
                                ) {
                                    // The spinner is hidden on every response, including
                                    // unsuccessful ones, so it never stays up after a request
                                    // finishes.
                                    progressCircular!!.visibility = View.GONE
                                    if (response.isSuccessful) {
                                        val result = response.body()
                                        // The first successful response builds the adapter and
                                        // attaches it. Later responses, including those caused by
                                        // resuming or re-sorting, reuse it through update.
                                        if (rankingsAdapter == null) {
                                            rankingsAdapter =
                                                ChallengeRankingsAdapter(
                                                    this@ChallengeDetailsActivity,
                                                    result!!.results!!,
                                                    rankingSortBy
                                                )
                                            // Picking a sort column in the adapter stores the new
                                            // key and requests the rankings again with it.
                                            rankingsAdapter!!.setOnSelectedTypeListener(ChallengeRankingsAdapter.OnSelectedTypeListener { sortBy ->
                                                rankingSortBy = sortBy
                                                loadRankings()
                                            })
                                            leaderboard!!.adapter = rankingsAdapter
                                        } else {
                                            rankingsAdapter!!.update(result!!.results!!, rankingSortBy)
                                        }
                                    }
                                }

                                override fun onFailure(call: Call<ChallengeRankingsListModel?>, t: Throwable) {
                                    progressCircular!!.visibility = View.GONE
                                }
                            })
                    }
                }
            }
        }
    }

    /**
     * Formats participants, known words and TorriTra counts as two-line labels. Only the counts in
     * the model are read, so it works the same for the cached model and the one updated from the
     * server.
     */
    private fun bindStatCounts(challengeModel: ChallengeModel) {
        val participantsFmt = buildStatLabel(challengeModel.participantsCount, "Participants")
        participants!!.setText(participantsFmt, TextView.BufferType.SPANNABLE)
        val knownWordsFmt = buildStatLabel(challengeModel.knownWords, "Known Words")
        knownWords!!.setText(knownWordsFmt, TextView.BufferType.SPANNABLE)
        val lingqsFmt = buildStatLabel(challengeModel.lingqs, "LingQs")
        lingqs!!.setText(lingqsFmt, TextView.BufferType.SPANNABLE)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is set before setContentView so that the inflated layout uses the dark or
        // light styles.
        if (GlobalSettings.darkTheme) {
            setTheme(R.style.TorriTraTheme_Dark)
        } else {
            setTheme(R.style.TorriTraTheme_Light)
        }
        setContentView(R.layout.activity_challenges_details)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)

        setSupportActionBar(toolbar)
        if (delegate!!.supportActionBar != null) {
            delegate!!.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            // The intent must carry extras; the !! throws if there are none. The title extra
            // becomes the action bar title.
            delegate!!.supportActionBar!!.title = intent.extras!!.getString("title")
        }
        challengeBadge = findViewById(R.id.iv_challenge)
        challengeTitle = findViewById(R.id.tv_challenge_title)
        challengeDuration = findViewById(R.id.tv_challenge_duration)
        participants = findViewById(R.id.tv_participants)
        knownWords = findViewById(R.id.tv_known_words)
        lingqs = findViewById(R.id.tv_lingqs)
        joinButton = findViewById(R.id.tv_join)
        rank = findViewById(R.id.tv_rank)
        description = findViewById(R.id.tv_challenge_desc)
        userLingqs = findViewById(R.id.tv_user_lingqs)
        userStats = findViewById(R.id.view_user_stats)
        statsTitle = findViewById(R.id.view_stats_title)
        // getInt returns 0 when the "pk" key is absent, and the later Realm lookups then use that
        // id.
        challengeId = intent.extras!!.getInt("pk")
        leaderboard = findViewById(R.id.rv_leaderboard)
        // The leaderboard is a vertical, non-reversed list. Its adapter is attached only after the
        // first ranking response.
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        leaderboard!!.layoutManager = layoutManager
        progressCircular = findViewById(R.id.progress_circular)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow acts like the back key. The superclass result is still returned
        // for every item.
        if (item.itemId == android.R.id.home) onBackPressed()
        return super.onOptionsItemSelected(item)
    }

    public override fun onResume() {
        super.onResume()
        // updateChallengeUi runs first so that rankingSortBy reflects the challenge type before
        // loadRankings sends it.
        updateChallengeUi()
        loadRankings()
    }

    companion object {
        /**
         * Rebuilds the user stats area from a stats response: the title view is put back as the
         * first child, followed by one LanguageStatView per stat. It does nothing when the body or
         * its stats list is null.
         */
        fun showUserStats(
            activity: ChallengeDetailsActivity,
            body: ChallengeJoinedStatsModel?,
        ) {
            if (body?.stats != null) {
                // All children are removed before the title is re-added, so repeated responses
                // replace the rows instead of appending more.
                activity.userStats!!.removeAllViews()
                activity.userStats!!.addView(activity.statsTitle)
                activity.statsTitle!!.visibility = View.VISIBLE
                val stats = body.stats
                if (stats != null) {
                    for (statsModel in stats) {
                        val labelView = LanguageStatView(activity)
                        labelView.setTitle(statsModel.title!!)
                        labelView.hidePlusButton()
                        // If setTexts throws NumberFormatException, for example when the progress
                        // value is not an integer string, the row is still added with only its
                        // title.
                        try {
                            labelView.setTexts(statsModel.actual!!, statsModel.target!!, statsModel.progress!!.toInt())
                        } catch (ignored: NumberFormatException) {
                        }
                        activity.userStats!!.addView(labelView)
                    }
                }
            }
        }

        // Count on the first line, enlarged and bold, with the label below it
        private fun buildStatLabel(count: Int, label: String): SpannableStringBuilder {
            // For example, count 42 and label "Rank" give "42\nRank". Both strings use the same
            // locale, so the span range 0 to 2 covers exactly the digits.
            val content = String.format(Locale.getDefault(), "%d\n%s", count, label)
            val text = String.format(Locale.getDefault(), "%d", count)
            val spannable = SpannableStringBuilder(content)
            spannable.setSpan(
                RelativeSizeSpan(1.3f),
                0,
                text.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // A second span over the same digit range applies the bold Bariol typeface loaded from
            // the application's assets.
            spannable.setSpan(
                CalligraphyTypefaceSpan(TypefaceUtils.load(TorriTraApplication.instance?.assets, "bariol_bold.ttf")),
                0,
                text.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            return spannable
        }
    }
}
