package com.torritra.walks

import android.app.Activity
import android.view.View
import com.torritra.R
import com.torritra.Screens

/** From Home's upgrade button to the upgrade screen (no store here: no plans, the user stays free). */
fun upgradeWalk(home: Activity, show: (Activity) -> Unit) {
    home.findViewById<View>(R.id.iv_upgrade).performClick()
    val upgrade = Screens.follow(home)
    // Waits a second so the screen has loaded its content before it is shown.
    Screens.settle(1000)
    show(upgrade)
}
