package com.torritra.commons.ui.activities

import android.content.Context
import androidx.fragment.app.Fragment
import com.torritra.commons.events.EventsUI
import com.torritra.util.LocaleManager
import com.torritra.util.TorriTraUtils
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Host of the settings screens: each one is shown in a container of the activity through
 * doFragmentTransaction, and the toolbar takes the title of the screen in view (each posts
 * OnFragmentResumed). The chosen interface language applies to the screens it inflates.
 */
open class BaseSettingsActivity : BaseActivity() {

    override fun attachBaseContext(newBase: Context?) {
        // The locale is applied first, then ViewPump wraps that context, so inflated views use the
        // chosen language.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(LocaleManager.setLocale(newBase!!)))
    }

    override fun onStart() {
        super.onStart()
        // Paired with onStop, so the activity is subscribed only while started.
        TorriTraUtils.registerForEvents(this)
    }

    override fun onStop() {
        super.onStop()
        TorriTraUtils.unregisterForEvents(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFragmentResumed(onFragmentResumed: EventsUI.OnFragmentResumed) {
        supportActionBar?.title = onFragmentResumed.title
    }

    /**
     * Shows [fragment] under [tag] in [containerId]. A [removeToRoot] of 0 or more first pops the
     * back stack down to that many entries, so a screen opened again doesn't stack; -1 keeps them.
     */
    fun doFragmentTransaction(fragment: Fragment, tag: String, containerId: Int, addToBackStack: Boolean, removeToRoot: Int) {
        if (removeToRoot >= 0) {
            // Example: removeToRoot 1 with three entries pops two, leaving one entry; popping
            // immediately finishes before the replace.
            while (supportFragmentManager.backStackEntryCount > removeToRoot) supportFragmentManager.popBackStackImmediate()
        }
        val transaction = supportFragmentManager.beginTransaction().replace(containerId, fragment, tag)
        if (addToBackStack) transaction.addToBackStack(tag)
        transaction.commit()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up acts like Back, so it pops the settings back stack before leaving the activity.
        onBackPressedDispatcher.onBackPressed()
        return true
    }
}
