package com.torritra

import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.torritra.backend.BackendStandIn
import com.torritra.commons.network.RestClient
import com.torritra.commons.network.api.ProfileService
import com.torritra.util.GlobalSettings
import io.realm.Realm
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Moving through the app's screens under Robolectric, as a person would. */
object Screens {
    /** Resets the back end and signs the seeded user in, as the sign-in screen does, storing the profile. */
    fun signIn(user: String = "reader", password: String = "secret123") {
        BackendStandIn.reset()
        val profiles = RestClient.getInstance().retrofit.create(ProfileService::class.java)
        // The token is stored first. The profile request needs it and gets 401 without one.
        GlobalSettings.storeSignIn(profiles.login(user, password).execute().body()!!)
        val profile = profiles.userProfile.execute().body()!!
        GlobalSettings.setUserId(profile.id)
        // Stores the profile so that screens reading the local user find it.
        Realm.getDefaultInstance().use { realm -> realm.executeTransaction { it.copyToRealmOrUpdate(profile) } }
    }

    /** Runs the main looper for [millis], letting the app's network calls come back meanwhile. */
    fun settle(millis: Long) {
        // Wall-clock time, because network replies arrive on other threads in real time. idleFor
        // only moves the looper's own clock.
        val until = System.currentTimeMillis() + millis
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // Each pass moves the looper clock on by 50 ms and sleeps 20 ms so replies can land.
            Thread.sleep(20)
        } while (System.currentTimeMillis() < until)
    }

    /** Runs the main looper until [done] holds, or fifteen seconds pass. */
    fun settleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        // Returns quietly at the deadline. Callers assert afterwards.
        while (!done() && System.currentTimeMillis() < deadline) settle(50)
    }

    /** Opens the activity that [from] started, once it has started one; else stays on [from]. */
    fun follow(from: Activity): Activity {
        // peek leaves the intent in place for nextStartedActivity to take.
        settleUntil { shadowOf(from).peekNextStartedActivity() != null }
        val intent = shadowOf(from).nextStartedActivity ?: return from
        @Suppress("UNCHECKED_CAST")
        val next = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        settle(300)
        return next
    }

    /** Taps the item at [position] of the activity's list [listId]. */
    fun tapItem(activity: Activity, listId: Int, position: Int) {
        val list = activity.findViewById<RecyclerView>(listId)
        // Without a measure and a layout, the RecyclerView binds no rows and
        // findViewHolderForAdapterPosition returns null. Rows past 4000 px stay unbound.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }
}
