/*
 * Keeps the user's milestones and badges for the current language in step between the server and
 * the local Realm store, and shows a dialog when one is reached. fetchBadges and fetchMilestones
 * download lists and store them tagged with the language. retrofitMilestones and updateStats read
 * those stored lists back, so they depend on an earlier fetch. updateStats adds count changes to
 * the stored stats, marks milestones whose goal is reached, reports each one through
 * meetMilestone, shows it with showBadge, then refetches milestones. Slugs are dot-separated
 * strings such as "level.beginner1" or "known_words.500"; they are matched by substring against
 * MilestonePrefix texts, and their second part names a level or goal.
 */
package com.torritra.commons.controllers

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.torritra.R
import com.torritra.commons.network.RestClient
import com.torritra.commons.network.api.ChallengeService
import com.torritra.commons.persistent.model.BadgeListModel
import com.torritra.commons.persistent.model.BadgeModel
import com.torritra.commons.persistent.model.MilestoneListModel
import com.torritra.commons.persistent.model.MilestoneModel
import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback
import com.torritra.home.content.SearchQuery
import com.torritra.util.LQAnalytics
import com.torritra.util.RealmUtils
import com.torritra.util.ViewsUtils
import com.nostra13.universalimageloader.core.ImageLoader
import de.hdodenhof.circleimageview.CircleImageView
import io.realm.Realm
import io.realm.RealmList
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Locale

@SuppressLint("CheckResult")
@Suppress("unused")
object MilestonesController {
    /**
     * Known-words goals for which retrofitMilestones can post a "known_words.<goal>" slug. Each
     * entry strictly below the user's current known-words goal is checked, so the order of entries
     * does not change the outcome.
     */
    private val KNOWN_WORDS_MILESTONES = intArrayOf(5, 50, 100, 500, 1000, 2000, 3000, 4000, 5000, 6000, 7000, 8000, 9000,
            10000, 11000, 12000, 13000, 14000, 15000, 16000, 17000, 18000, 19000, 20000, 21000, 22000,
            23000, 24000, 25000, 26000, 27000, 28000, 29000, 30000)

    /**
     * Reports a reached milestone to the server for the current language. Both callbacks are
     * empty, so a failed or rejected post leaves no trace and is not retried. The language is read
     * before enqueue, while the Realm is still open.
     */
    private fun meetMilestone(slug: String?) {
        val service = RestClient.getInstance().retrofit.create(ChallengeService::class.java)

        Realm.getDefaultInstance().use { realm ->
            service.meetMilestone(RealmUtils.fetchLanguage(realm), slug).enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                }
            })
        }
    }

    /**
     * onStored runs only after a successful response has been written to Realm. On an HTTP error
     * or a network failure it is never called.
     */
    fun fetchBadges(onStored: () -> Unit = {}) {
        Realm.getDefaultInstance().use { realm ->
            val lang = RealmUtils.fetchLanguage(realm)

            val service = RestClient.getInstance().retrofit.create(ChallengeService::class.java)
            service.getBadgesForLanguage(lang).enqueue(object : Callback<BadgeListModel> {
                override fun onResponse(call: Call<BadgeListModel>,
                                        response: Response<BadgeListModel>) {
                    if (response.isSuccessful) {
                        val result = response.body()

                        // The Realm from the outer use block is already closed when this callback
                        // runs, so a new instance is opened to start the async transaction.
                        Realm.getDefaultInstance().use { realm ->
                            realm.executeTransactionAsync({ transactionRealm ->
                                result?.language = lang
                                // Each badge gets languageAndSlug as language, underscore, slug.
                                // For example, "es" and "known_words.500" give
                                // "es_known_words.500".
                                result?.results?.onEach { item ->
                                    item.languageAndSlug = lang + "_" + item.slug
                                }
                                transactionRealm.copyToRealmOrUpdate(result!!)
                            }, { onStored() })
                        }
                    }
                }

                override fun onFailure(call: Call<BadgeListModel>, t: Throwable) {}
            })
        }
    }

    /**
     * Can report success twice: at once when milestones for the language are already stored, and
     * again after a server response is written. An HTTP error or network failure calls onError,
     * possibly after that first success. The callback is always given null, so callers read the
     * list from Realm themselves.
     */
    fun fetchMilestones(callback: RepositoryResultCallback<RealmList<MilestoneModel>>) {
        Realm.getDefaultInstance().use { realm ->
            val lang = RealmUtils.fetchLanguage(realm)
            val milestones = RealmUtils.fetchUserMilestonesForLanguage(realm, lang)
            if (milestones != null) {
                callback.onSuccess(null)
            }

            val service = RestClient.getInstance().retrofit.create(ChallengeService::class.java)
            service.getMilestonesForLanguage(lang).enqueue(object : Callback<MilestoneListModel> {
                override fun onResponse(call: Call<MilestoneListModel>,
                                        response: Response<MilestoneListModel>) {
                    if (response.isSuccessful) {
                        val result = response.body()

                        Realm.getDefaultInstance().use { realm ->
                            realm.executeTransactionAsync({ transactionRealm ->
                                result?.language = lang
                                // Milestones get the same language_slug value that fetchBadges
                                // gives badges.
                                result?.milestones?.onEach { item ->
                                    item.languageAndSlug = lang + "_" + item.slug
                                }
                                transactionRealm.copyToRealmOrUpdate(result!!)
                            }, {
                                callback.onSuccess(null)
                            })
                        }
                    } else callback.onError()
                }

                override fun onFailure(call: Call<MilestoneListModel>, t: Throwable) {
                    callback.onError()
                }
            })

        }
    }

    // Posts every known-words and level milestone below the user's current one that has no badge yet
    fun retrofitMilestones(repositoryResultCallback: RepositoryResultCallback<Boolean>) {
        // Everything is read synchronously, and each post is enqueued before the Realm closes. The
        // Boolean passed to onSuccess is true when at least one post was enqueued, not when the
        // server accepted it.
        Realm.getDefaultInstance().use { realm ->
            val lang = RealmUtils.fetchLanguage(realm)
            val badges = RealmUtils.fetchUserBadgesForLanguage(realm, lang)
            val userBadges = badges?.results
            val userMilestoneList = RealmUtils.fetchUserMilestonesForLanguage(realm, lang)
            val stats = userMilestoneList?.stats
            val userMilestones = userMilestoneList?.milestones

            // When any of badges, milestones or stats is missing locally, onError is reported.
            if (userMilestones != null && userBadges != null && stats != null) {
                val knownWordsText =  MilestonePrefix.KNOWN_WORDS.text

                // Takes the goal of the first stored milestone whose slug contains "known_words".
                // It stays 0 when none does, and then no known-words goal is posted.
                var totalKnownWords = 0
                for (item in userMilestones) {
                    if (item.slug?.contains(knownWordsText) == true) {
                        totalKnownWords = item.goal
                        break
                    }
                }
                var didPost = false
                for (knownWordsGoal in KNOWN_WORDS_MILESTONES) {
                    // Example: a current goal of 1000 checks 5, 50, 100 and 500. A badge covers an
                    // entry when its slug contains "known_words" and its goal equals that entry.
                    if (knownWordsGoal < totalKnownWords) {
                        var exists = false
                        for (badge in userBadges) {
                            if (badge.slug?.contains(knownWordsText) == true && badge.goal == knownWordsGoal) {
                                exists = true
                                break
                            }
                        }
                        if (!exists) {
                            meetMilestone("$knownWordsText.$knownWordsGoal")
                            didPost = true
                        }
                    }
                }

                val levelText = MilestonePrefix.LEVEL.text

                // Takes the part after the first dot of the first slug containing "level"; for
                // example, "level.intermediate1" gives "intermediate1".
                var totalLevel = ""
                for (item in userMilestones) {
                    if (item.slug?.contains(levelText) == true) {
                        totalLevel = item.slug?.split("\\.".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()?.get(1) ?: ""
                        break
                    }
                }
                val realLevels = MilestoneLevels.toRealValues()
                // Example: "intermediate1" gives 2, so BEGINNER_1 and BEGINNER_2 are checked. An
                // unknown text gives -1, and then no level is lower and nothing is posted.
                val currentLevel = realLevels.indexOf(totalLevel)
                for (level in MilestoneLevels.values()) {
                    if (level.ordinal < currentLevel) {
                        var exists = false
                        for (badge in userBadges) {
                            // A badge covers a level when its slug contains "level" and the part
                            // after its first dot equals the level's text.
                            if (badge.slug?.contains(levelText) == true && (badge.slug?.split("\\.".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()?.get(1) ?: "") == level.text) {
                                exists = true
                                break
                            }
                        }
                        if (!exists) {
                            // $level uses toString, which returns the level text, so slugs look
                            // like "level.beginner2".
                            meetMilestone("$levelText.$level")
                            didPost = true
                        }
                    }
                }

                repositoryResultCallback.onSuccess(didPost)
            } else repositoryResultCallback.onError()
        }
    }

    /**
     * toString returns the text. primaries lists the milestone prefixes grouped under each stat:
     * LEVEL and KNOWN_WORDS for known words, DAILY for daily LingQs, none for total LingQs. The
     * when has a branch for every constant, so a new constant needs its own branch.
     */
    enum class MilestoneStat private constructor(private val text: String) {
        LINGQS("lingqs"),
        KNOWN_WORDS("known_words"),
        LINGQS_DAILY("lingqs_daily");

        fun primaries(): Array<MilestonePrefix> {
            return when (this) {
                LINGQS -> arrayOf()
                KNOWN_WORDS -> arrayOf(MilestonePrefix.LEVEL, MilestonePrefix.KNOWN_WORDS)
                LINGQS_DAILY -> arrayOf(MilestonePrefix.DAILY)
            }
        }

        override fun toString(): String {
            return text
        }
    }

    /**
     * These texts serve both in substring tests on slugs and as the first part of slugs built by
     * retrofitMilestones. KNOWN_WORDS has the same text as MilestoneStat.KNOWN_WORDS.
     */
    enum class MilestonePrefix private constructor(val text: String) {
        LEVEL("level"),
        KNOWN_WORDS("known_words"),
        DAILY("daily");

        override fun toString(): String {
            return text
        }
    }

    enum class DailyMilestones private constructor(private val text: String) {
        BASIC("basic"),
        ONFIRE("onfire");

        override fun toString(): String {
            return text
        }
    }

    /**
     * Declaration order matters. Each ordinal equals the index in toRealValues, which
     * retrofitMilestones compares and bindData passes to SearchQuery.getLevelStr. Reordering the
     * constants changes which levels count as lower and which label is shown.
     */
    enum class MilestoneLevels private constructor(val text: String) {
        BEGINNER_1("beginner1"),
        BEGINNER_2("beginner2"),
        INTERMEDIATE_1("intermediate1"),
        INTERMEDIATE_2("intermediate2"),
        ADVANCED_1("advanced1"),
        ADVANCED_2("advanced2");

        override fun toString(): String {
            return text
        }

        companion object {
            /**
             * Builds a new list on each call; bindData calls it at every loop step.
             */
            fun toRealValues(): ArrayList<String> {
                val res = ArrayList<String>()

                for (levels in values()) {
                    res.add(levels.text)
                }
                return res
            }
        }
    }

    /**
     * The language comes from a short-lived Realm and selects the flag image. Each call builds and
     * shows a separate dialog.
     */
    fun showBadge(context: Context, badgeModel: BadgeModel) {
        val adb = AlertDialog.Builder(context)
        val viewInflated = LayoutInflater.from(context)
                .inflate(R.layout.include_dialog_show_badge_info, null)


        val alertViewHolder = AlertViewHolder(viewInflated)
        val lang = Realm.getDefaultInstance().use {
            RealmUtils.fetchLanguage(it)
        }
        alertViewHolder.bindData(badgeModel, lang)

        adb.setView(alertViewHolder.view)

        adb.show()
    }

    /**
     * The three views are looked up once, at construction, so the view must come from a layout
     * that contains tv_message, iv_language and iv_badge.
     */
    class AlertViewHolder constructor(view: View) {

        private val tvMessage: TextView = view.findViewById(R.id.tv_message)
        private val ivLanguage: CircleImageView = view.findViewById(R.id.iv_language)
        private val ivBadge: ImageView = view.findViewById(R.id.iv_badge)

        var view: View = view

        @SuppressLint("SetTextI18n")
        fun bindData(badgeModel: BadgeModel, lang: String?) {
            ViewsUtils.setLocaleImage(ivLanguage, lang)

            // Example: "known_words.500" gives rootTerm "known_words" and levelTerm "500".
            val rootTerm = badgeModel.slug?.split("\\.".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()?.get(0)
            val levelTerm = badgeModel.slug?.split("\\.".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()?.get(1)

            if (rootTerm == MilestonePrefix.DAILY.text) {
                val uri = "drawable://" + R.drawable.ic_milestone_daily_goal
                ImageLoader.getInstance().displayImage(uri, ivBadge)

                tvMessage.text = ViewsUtils.getStringWithCheck(view.context, R.string.milestones_daily_lingqs_met)
            } else {
                val drawableName = "ic_"+rootTerm+"_"+levelTerm
                val uri = "drawable://" + view.context.resources.getIdentifier(drawableName, "drawable", view.context.packageName)
                ImageLoader.getInstance().displayImage(uri, ivBadge)

                if (rootTerm == MilestonePrefix.LEVEL.text) {
                    var badgeStr = ""
                    for (i in 0 until MilestoneLevels.toRealValues().size) {
                        // Example: "advanced1" sits at index 4, so the label comes from
                        // getLevelStr(context, 4). A level text with no match leaves badgeStr
                        // empty.
                        if (levelTerm == MilestoneLevels.toRealValues()[i]) {
                            badgeStr = SearchQuery.getLevelStr(view.context, i)
                            break
                        }
                    }

                    tvMessage.text = String.format(Locale.getDefault(), ViewsUtils.getStringWithCheck(view.context, R.string.milestones_you_are_now), badgeStr)

                } else if (rootTerm == MilestonePrefix.KNOWN_WORDS.text) {
                    // Only level and known_words roots get a message here. Any other root gets its
                    // image but keeps the text the layout already has.
                    tvMessage.text = String.format(Locale.getDefault(), ViewsUtils.getStringWithCheck(view.context, R.string.milestones_n_words), badgeModel.goal)
                }
            }
        }
    }

    /**
     * Nothing happens when no stats are stored for the language.
     */
    fun updateStats(context: Context, knownWordDifference: Int, torriTraDifference: Int) {
        Realm.getDefaultInstance().use { realm ->
            val lang = RealmUtils.fetchLanguage(realm)

            val userMilestones = RealmUtils.fetchUserMilestonesForLanguage(realm, lang)
            val stats = userMilestones?.stats
            val schemas = userMilestones?.milestones
            if (stats != null) {
                // The counts are added only when this Realm is not already inside a transaction.
                // Otherwise the stats keep their old values, and the checks below use those old
                // values.
                if (!realm.isInTransaction) {
                    realm.beginTransaction()
                    stats.knownWords = stats.knownWords + knownWordDifference
                    stats.lingqs = stats.lingqs + torriTraDifference
                    // The daily counter grows by the same TorriTra difference as the total.
                    stats.lingqsDaily = stats.lingqsDaily + torriTraDifference
                    realm.commitTransaction()
                }
                var updatesDone = false
                schemas?.forEach onEachSchema@{ milestone ->
                    var shouldCheckCriteria = false
                    // Unmet level slugs and unmet known_words slugs are tested against known
                    // words below; any other slug, met or not, may only go through the daily check.
                    if (milestone.metAt != null || milestone.slug?.contains(MilestonePrefix.KNOWN_WORDS.text) != true) {
                        if (milestone.slug?.contains(MilestonePrefix.LEVEL.text) == true) {
                            shouldCheckCriteria = milestone.metAt == null
                        } else {
                            // Example: a daily goal of 20 with lingqsDaily at 25 after the update
                            // is reached.
                            if (milestone.metAt == null && milestone.slug?.contains(MilestonePrefix.DAILY.text) == true && milestone.goal <= stats.lingqsDaily) {
                                LQAnalytics.logEvent("Daily Streak Goal Hit", null)
                                // Daily Streak
                                meetMilestone(milestone.slug)

                                realm.beginTransaction()
                                // Any non-null metAt counts as met, so an empty string stops this
                                // milestone from being reached again on later calls.
                                milestone.metAt = ""
                                realm.commitTransaction()

                                // The badge is built from the milestone's slug, goal and name, so
                                // showBadge can display it without a stored BadgeModel.
                                val badge = BadgeModel()
                                badge.slug = milestone.slug
                                badge.goal = milestone.goal
                                badge.name = milestone.name

                                // Each milestone reached in one call opens its own dialog.
                                showBadge(context, badge)

                                updatesDone = true
                            }
                        }
                    } else {
                        // Unmet known_words milestones always reach the known-words test below.
                        // Example: goal 500 with knownWords at 520 after the update is met.
                        shouldCheckCriteria = true
                    }

                    // Unmet level milestones are tested against the known-word count.
                    if (shouldCheckCriteria && milestone.goal <= stats.knownWords) {
                        // Level and Words
                        meetMilestone(milestone.slug)

                        realm.beginTransaction()
                        // Marked in the same way as daily milestones, so later calls skip it.
                        milestone.metAt = ""
                        realm.commitTransaction()

                        val badge = BadgeModel()
                        badge.slug = milestone.slug
                        badge.goal = milestone.goal
                        badge.name = milestone.name

                        showBadge(context, badge)
                        updatesDone = true
                    }
                }

                // Refetches after any milestone is met so the stored list follows the server. Both
                // callbacks are empty, so the outcome is ignored.
                if (updatesDone) {
                    fetchMilestones(object : RepositoryResultCallback<RealmList<MilestoneModel>> {
                        override fun onSuccess(result: RealmList<MilestoneModel>?) {

                        }

                        override fun onError() {

                        }
                    })
                }
            }
        }
    }
}
