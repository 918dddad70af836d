package com.torritra.challenges

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.torritra.R
import com.torritra.Screens
import com.torritra.Screens.follow
import com.torritra.Screens.settleUntil
import com.torritra.backend.BackendStandIn
import com.torritra.commons.controllers.MilestonesController
import com.torritra.commons.network.RestClient
import com.torritra.commons.network.api.ProfileService
import com.torritra.commons.persistent.model.SignInModel
import com.torritra.commons.ui.fragments.RegisterReminderFragment
import com.torritra.home.ui.ChallengeDetailsActivity
import com.torritra.home.ui.ChallengesActivity
import com.torritra.home.ui.HomeActivity
import com.torritra.intro.ui.RegisterActivity
import com.torritra.util.GlobalSettings
import com.torritra.util.RealmUtils
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Challenges, their details and milestones for seeded users, against the back-end stand-in. */
@RunWith(RobolectricTestRunner::class)
class ChallengesTest {
    private fun signIn(username: String, password: String): Int {
        BackendStandIn.reset()
        val profiles = RestClient.getInstance().retrofit.create(ProfileService::class.java)
        // A refused login leaves the body null, so `!!` fails the test here.
        GlobalSettings.storeSignIn(profiles.login(username, password).execute().body()!!)
        val profile = profiles.userProfile.execute().body()!!
        GlobalSettings.setUserId(profile.id)
        // Later tests change or delete the user that RealmUtils.fetchUser finds in this store.
        Realm.getDefaultInstance().use { realm -> realm.executeTransaction { it.copyToRealmOrUpdate(profile) } }
        return profile.id
    }

    private fun list(activity: Activity, id: Int) = activity.findViewById<RecyclerView>(id)

    /** The item view at [position] of a list, laid out as on a screen. */
    private fun row(rv: RecyclerView, position: Int): View {
        // Measuring to 1080 wide and at most 4000 tall, then laying out, makes the RecyclerView
        // bind its view holders. Without a layout, findViewHolderForAdapterPosition returns null
        // and `!!` throws. An item that falls beyond the 4000 pixels has no holder either.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, 1080, rv.measuredHeight)
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun titles(activity: Activity): List<String> {
        val rv = list(activity, R.id.rv_challenges)
        // Runs a layout for each position and reads tv_title from every item the adapter reports.
        return (0 until rv.adapter!!.itemCount).map { row(rv, it).findViewById<TextView>(R.id.tv_title).text.toString() }
    }

    private fun openChallenges(): Activity {
        val list = Robolectric.buildActivity(ChallengesActivity::class.java).setup().get()
        // Waits until the adapter reports at least two items. If settleUntil's fifteen seconds run
        // out first, the activity is returned anyway and the later assertions decide.
        settleUntil { (list(list, R.id.rv_challenges).adapter?.itemCount ?: 0) > 1 }
        return list
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun theListShowsActiveThenPastJoinedChallengesStoredPerLanguageAndType() {
        signIn("ana", "lectora456")
        val challenges = Robolectric.buildActivity(ChallengesActivity::class.java).setup().get()
        // For "ana", the active challenges come first and the past one after. Realm then holds 2
        // active challenges and 1 past one ("es-thousand") for "es".
        settleUntil { (list(challenges, R.id.rv_challenges).adapter?.itemCount ?: 0) == 3 }
        assertEquals(listOf("Monthly Cards Challenge", "90-Day Challenge", "1000 Known Words"), titles(challenges))
        Realm.getDefaultInstance().use { realm ->
            assertEquals(2, RealmUtils.fetchActiveChallengesForLanguage(realm, "es")!!.results!!.size)
            assertEquals("es-thousand", RealmUtils.fetchPastChallengesForLanguage(realm, "es")!!.results!!.single().code)
        }
    }

    @Test
    fun detailsShowTheRankJoiningChangesItOnTheServerAndTheLeaderboardResorts() {
        val me = signIn("reader", "secret123")
        val challenges = openChallenges()
        // Position 1 is "90-Day Challenge", which this user has not joined yet.
        Screens.tapItem(challenges, R.id.rv_challenges, 1)
        val details = follow(challenges)
        val board = list(details, R.id.rv_leaderboard)
        // Before joining, the leaderboard has two entries and tv_rank stays GONE.
        settleUntil { (board.adapter?.itemCount ?: 0) == 2 }
        assertEquals("90-Day Challenge", text(details, R.id.tv_challenge_title))
        assertEquals(View.GONE, details.findViewById<View>(R.id.tv_rank).visibility)

        details.findViewById<View>(R.id.tv_join).performClick()
        settleUntil { details.findViewById<View>(R.id.tv_rank).visibility == View.VISIBLE }
        val rank = BackendStandIn.read { s -> s.ranking(s.challenges.getValue("es-ninety"), "earned_coins").indexOfFirst { it.first.id == me } + 1 }
        assertEquals(2, rank)
        assertEquals("$rank\nRank", text(details, R.id.tv_rank))
        assertEquals(View.GONE, details.findViewById<View>(R.id.tv_join).visibility)
        // Joining adds this user, so the board grows from 2 entries to 3.
        settleUntil { board.adapter!!.itemCount == 3 }

        // Sorting the leaderboard by cards asks the server again.
        val leader = BackendStandIn.read { s -> s.ranking(s.challenges.getValue("es-ninety"), "lingqs").first().second }.toString()
        // The sort control is found in the item at position 0, and the top entry is then expected
        // at position 1.
        row(board, 0).findViewById<View>(R.id.tv_sort_lingqs).performClick()
        // Each poll lays the list out again through row, so the item reflects the adapter's latest
        // data.
        settleUntil { row(board, 1).findViewById<TextView>(R.id.tv_amount).text.toString() == leader }
        assertEquals(leader, row(board, 1).findViewById<TextView>(R.id.tv_amount).text.toString())
    }

    @Test
    fun aChallengeNotJoinedShowsItsPreviewAndAnUnregisteredUserIsAskedToRegisterInstead() {
        val me = signIn("reader", "secret123")
        val challenges = openChallenges()
        Screens.tapItem(challenges, R.id.rv_challenges, 0)
        val details = follow(challenges)
        val stats = details.findViewById<LinearLayout>(R.id.view_user_stats)
        // Three children in view_user_stats is what the preview shows once loaded.
        settleUntil { stats.childCount == 3 }
        assertEquals("Monthly Cards Challenge", text(details, R.id.tv_challenge_title))
        assertEquals(View.VISIBLE, details.findViewById<View>(R.id.tv_join).visibility)

        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction { RealmUtils.fetchUser(it)!!.username = "and_" + "x".repeat(26) }
        }
        details.findViewById<View>(R.id.tv_join).performClick()
        Screens.settle(300)
        // The reminder is looked up under its class's canonical name as the tag.
        val reminder = (details as FragmentActivity).supportFragmentManager
            .findFragmentByTag(RegisterReminderFragment::class.java.canonicalName)
        assertNotNull(reminder)
        assertTrue(BackendStandIn.read { me !in it.challenges.getValue("es-monthly").participants })

        reminder!!.requireView().findViewById<View>(R.id.tv_create_profile).performClick()
        // nextStartedActivity takes the intent that the create-profile tap started, which must
        // open RegisterActivity.
        assertEquals(RegisterActivity::class.java.name, shadowOf(details).nextStartedActivity.component!!.className)
    }

    @Test
    fun detailsAskForTheStatsOnEachResumeAndTheListsSpinnerStopsOnARefusedRequestOrWithNoUser() {
        signIn("reader", "secret123")
        val challenges = openChallenges()
        Screens.tapItem(challenges, R.id.rv_challenges, 0)
        // The controller itself is kept, not `.get()`, so the test can pause and resume the
        // activity.
        val details = Robolectric.buildActivity(ChallengeDetailsActivity::class.java, shadowOf(challenges).nextStartedActivity).setup()
        val stats = { BackendStandIn.log.count { "/stats/" in it } }
        settleUntil { stats() > 0 }
        val asked = stats()
        // A pause followed by a resume must send one more stats request than before.
        details.pause().resume()
        settleUntil { stats() > asked }
        assertTrue(stats() > asked)

        // With an empty SignInModel the server refuses the list (401 in BackEndTest), yet the
        // spinner must still end GONE.
        GlobalSettings.storeSignIn(SignInModel())   // no token: the server refuses the list
        val refused = Robolectric.buildActivity(ChallengesActivity::class.java).setup().get()
        settleUntil { refused.findViewById<View>(R.id.progress_circular).visibility == View.GONE }
        assertEquals(View.GONE, refused.findViewById<View>(R.id.progress_circular).visibility)

        Realm.getDefaultInstance().use { realm -> realm.executeTransaction { RealmUtils.fetchUser(it)!!.deleteFromRealm() } }
        // With the user deleted, the spinner must already be GONE straight after setup, with no
        // settling.
        val noUser = Robolectric.buildActivity(ChallengesActivity::class.java).setup().get()
        assertEquals(View.GONE, noUser.findViewById<View>(R.id.progress_circular).visibility)
    }

    @Test
    fun homePostsPassedMilestonesAndOneMetAfterEnoughKnownWordsShowsItsBadge() {
        val me = signIn("reader", "secret123")
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Reader knows 12 words and has no badge for 5: Home posts it once milestones and badges are in.
        settleUntil { BackendStandIn.read { "known_words.5" in it.userLanguage(me, "es").milestonesMet } }
        assertTrue(BackendStandIn.read { "known_words.5" in it.userLanguage(me, "es").milestonesMet })

        // Forty more known words (as a lesson reports them) pass the 50-word milestone.
        MilestonesController.updateStats(home, 40, 0)
        settleUntil { BackendStandIn.read { "known_words.50" in it.userLanguage(me, "es").milestonesMet } }
        assertTrue(BackendStandIn.read { "known_words.50" in it.userLanguage(me, "es").milestonesMet })
        assertTrue(BackendStandIn.read { "level.beginner1" !in it.userLanguage(me, "es").milestonesMet })
        // The newest dialog is the badge that was just shown.
        val badge = ShadowDialog.getLatestDialog()
        assertEquals("You know 50 words!", badge.findViewById<TextView>(R.id.tv_message).text.toString())

        // Fifty more reach the first level; a later update shows no badge again.
        MilestonesController.updateStats(home, 50, 0)
        settleUntil { BackendStandIn.read { "level.beginner1" in it.userLanguage(me, "es").milestonesMet } }
        // Dialogs shown so far; the update with zero counts must add none. The check runs at once,
        // with no settling.
        val shown = ShadowDialog.getShownDialogs().size
        MilestonesController.updateStats(home, 0, 0)
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
    }
}
