/*
 * Drives the home screen under Robolectric against BackendStandIn. Each test starts from a reset
 * back end with "reader" signed in, builds activities, waits for asynchronous results through
 * Screens.settleUntil, and compares what the views show with what ProfileService or
 * BackendStandIn.read report. The set-up stores the login result and the user id in GlobalSettings
 * and copies the profile into Realm, so the screens find a signed-in user locally before any test
 * code runs. The after-method sets BackendStandIn.offline back to false, so a test that goes
 * offline does not affect the next one.
 */
package com.torritra.home

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.core.view.GravityCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torritra.R
import com.torritra.Screens
import com.torritra.backend.BackendStandIn
import com.torritra.commons.events.EventsLanguage
import com.torritra.commons.network.RestClient
import com.torritra.commons.network.api.ProfileService
import com.torritra.home.ui.HomeActivity
import com.torritra.home.ui.fragments.AddLanguageFragment
import com.torritra.home.ui.fragments.CollectionsFragment
import com.torritra.home.ui.fragments.LanguagesFragment
import com.torritra.home.ui.fragments.StateFragment
import com.torritra.intro.ui.IntroActivity
import com.torritra.lesson.ui.LessonActivity
import com.torritra.util.GlobalSettings
import com.torritra.walks.LessonWalk
import com.torritra.walks.layout
import io.realm.Realm
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Home for a signed-in seeded user, against the back-end stand-in. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * Retrofit client for ProfileService. It serves the sign-in set-up and also fetches the stats
     * the screen is expected to show.
     */
    private val profiles = RestClient.getInstance().retrofit.create(ProfileService::class.java)

    @Before
    fun signIn() {
        // The reset runs first so that the login below runs against the seeded accounts rather
        // than whatever an earlier test changed.
        BackendStandIn.reset()
        // body()!! makes the set-up fail at once if the login is refused, instead of letting a
        // test fail later for an unclear reason.
        GlobalSettings.storeSignIn(profiles.login("reader", "secret123").execute().body()!!)
        val profile = profiles.userProfile.execute().body()!!
        GlobalSettings.setUserId(profile.id)
        // copyToRealmOrUpdate replaces a stored profile with the same key instead of failing on
        // it.
        Realm.getDefaultInstance().use { realm -> realm.executeTransaction { it.copyToRealmOrUpdate(profile) } }
    }

    @After
    fun online() {
        // Runs after every test, so the offline flag set by aFailingStatsCallLeavesTheScreenUsable
        // is cleared before the next one.
        BackendStandIn.offline = false
    }

    private fun settle(done: () -> Boolean) = com.torritra.Screens.settleUntil(done)

    private fun text(activity: HomeActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun launcherOpensHomeWithTheStatsTheServerComputedThenSwitchingLanguageUpdatesThem() {
        // The launcher starts at IntroActivity. With a stored sign-in it is expected to forward to
        // HomeActivity, which the next lines check.
        val intro = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        // peekNextStartedActivity leaves the intent queued, so nextStartedActivity on the next
        // line can still take it.
        settle { shadowOf(intro).peekNextStartedActivity() != null }
        val next = shadowOf(intro).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, next.component!!.className)

        // Home is built from the forwarded intent so it receives whatever extras IntroActivity put
        // on it.
        val home = Robolectric.buildActivity(HomeActivity::class.java, next).setup().get()
        // The expected figures come from the same endpoint the screen calls, so the seeded numbers
        // are not hard-coded. "es" is the account's first language, as the language list asserted
        // at the end shows.
        val expected = profiles.getStudyStats("es").execute().body()!!
        settle { text(home, R.id.tv_coins_amount) == expected.coins.toString() }
        assertEquals(expected.coins.toString(), text(home, R.id.tv_coins_amount))
        assertEquals("${expected.streakDays} Days", text(home, R.id.tv_apple_streak_expanded))
        // The goal line reads "created/goal", with lingqsCreated taken from the last entry of
        // lingqs. For example, 7 created and a daily goal of 20 show "7/20".
        assertEquals("${expected.lingqs!!.last()!!.lingqsCreated}/${expected.dailyGoal}", text(home, R.id.tv_daily_lingqs_goal))

        // Picking French in the languages drawer and closing it switches the language.
        val drawer = home.findViewById<DrawerLayout>(R.id.drawer_layout)
        // Passing false opens the drawer without animation, so it is open at once.
        drawer.openDrawer(GravityCompat.END, false)
        // Posting OnLanguageSelected on the default EventBus stands for picking French in the
        // drawer's list.
        EventBus.getDefault().post(EventsLanguage.OnLanguageSelected().apply { language = "fr" })
        // computeScroll is called on every check to advance the drawer's closing scroll by hand.
        settle { drawer.computeScroll(); !drawer.isDrawerOpen(GravityCompat.END) }
        // The switch is first checked on the server's account and then, at the end, in Realm, so
        // both copies must agree on "fr".
        settle { reader().language == "fr" }
        assertEquals("fr", reader().language)
        // Fetched after the switch, so these are the French stats the screen must now show.
        val french = profiles.getStudyStats("fr").execute().body()!!
        settle { text(home, R.id.tv_coins_amount) == french.coins.toString() }
        assertEquals(french.coins.toString(), text(home, R.id.tv_coins_amount))
        Realm.getDefaultInstance().use { assertEquals("fr", com.torritra.util.RealmUtils.fetchLanguage(it)) }

        // German, which has no courses, added from the drawer's "add a language", becomes the account's language.
        drawer.openDrawer(GravityCompat.END, false)
        home.findViewById<View>(R.id.tv_add_language).performClick()
        // The fragment is looked up by its class name used as a tag. The wait ends once it has a
        // view, because the list tap below needs that view.
        settle { home.supportFragmentManager.findFragmentByTag(AddLanguageFragment::class.java.name)?.view != null }
        // Row 0 is expected to be German. The checks below confirm this through the account's
        // language becoming "de".
        Screens.tapItem(home, R.id.rv_languages, 0)
        settle { drawer.computeScroll(); reader().language == "de" }
        // The account keeps its earlier languages in their order and appends German at the end.
        assertEquals(listOf("es", "fr", "de"), BackendStandIn.read { reader().languages.toList() })
    }

    /**
     * Looks the account up again on every call, so each check sees the latest server state. !!
     * fails if the seeded account is missing.
     */
    private fun reader() = BackendStandIn.read { it.account("reader")!! }

    @Test
    fun aLessonOpenedInTheReaderIsListedUnderContinueStudyingAndOpensTheReaderFromThere() {
        // Home is built first so that it is already running when the reader is closed.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val reader = Robolectric.buildActivity(LessonActivity::class.java, Intent().putExtra("lessonId", 1002)).setup().get()
        // A non-empty first page means the reader has finished loading lesson 1002.
        settle { LessonWalk.pageText(reader)?.text?.isNotEmpty() == true }
        reader.finish()
        val tabs = home.findViewById<BottomNavigationView>(R.id.bottom_navigation_view)
        // Switching to Library and back to My lessons makes the lessons tab build again after the
        // lesson was opened.
        tabs.selectedItemId = R.id.menu_navigation_library
        // Runs the queued main-thread work so the first tab switch completes before the second one
        // starts.
        shadowOf(Looper.getMainLooper()).idle()
        tabs.selectedItemId = R.id.menu_navigation_my_lessons
        // Each call lays the list out and reads every child's tv_title. orEmpty gives an empty
        // list while rv_lessons does not exist yet.
        val rows = { home.findViewById<RecyclerView>(R.id.rv_lessons)?.let { layout(it); (0 until it.childCount).map { i -> it.getChildAt(i).findViewById<TextView>(R.id.tv_title).text.toString() } }.orEmpty() }
        settle { rows().isNotEmpty() }
        // Row 0 is the section header and row 1 is the lesson opened above.
        assertEquals(listOf("Continue studying", "Mi familia"), rows())
        // Position 1 is the lesson row. Tapping it must start the reader with lessonId 1002.
        Screens.tapItem(home, R.id.rv_lessons, 1)
        val next = shadowOf(home).nextStartedActivity
        assertEquals(LessonActivity::class.java.name to 1002, next.component!!.className to next.getIntExtra("lessonId", 0))
    }

    @Test
    fun homeRecreatedAsOnARotationKeepsOneLanguagesDrawer() {
        // recreate() rebuilds the activity as a rotation does. A count of exactly one catches a
        // second LanguagesFragment added on top of the restored one.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().recreate().get()
        assertEquals(1, home.supportFragmentManager.fragments.count { it is LanguagesFragment })
    }

    @Test
    fun aFailingStatsCallLeavesTheScreenUsable() {
        // Set before Home is built, so the very first stats request already fails.
        BackendStandIn.offline = true
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // The wait ends once the back end's log records a request dropped while offline.
        settle { BackendStandIn.log.any { it.endsWith("dropped (offline)") } }
        // Lets the failure's main-thread callbacks run before the tabs are touched.
        shadowOf(Looper.getMainLooper()).idle()
        val tabs = home.findViewById<BottomNavigationView>(R.id.bottom_navigation_view)
        // After the failure, each tab must still swap in its own fragment: Library shows
        // CollectionsFragment and My lessons shows StateFragment.
        for ((tab, fragment) in listOf(R.id.menu_navigation_library to CollectionsFragment::class.java,
                R.id.menu_navigation_my_lessons to StateFragment::class.java)) {
            tabs.selectedItemId = tab
            shadowOf(Looper.getMainLooper()).idle()
            val shown = home.supportFragmentManager.findFragmentById(R.id.container_fragment)
            // The message prints the fragment actually shown, which may be null, when the check
            // fails.
            assertTrue("$shown", fragment.isInstance(shown))
        }
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.toolbar).visibility)
    }
}
