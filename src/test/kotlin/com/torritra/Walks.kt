package com.torritra

import android.app.Activity
import com.torritra.walks.challengesWalk
import com.torritra.walks.languagesWalk
import com.torritra.walks.settingsWalk
import com.torritra.walks.toolsWalk
import com.torritra.walks.upgradeWalk

/**
 * The walks that the README's start can take from Home (its third argument): each one taps its
 * way through the app from Home and hands every screen it reaches to `show`, which prints it.
 */
object Walks {
    /**
     * The keys are the names accepted as the start's third argument. Object members and top-level
     * functions both fit the one function type.
     */
    val all: Map<String, (home: Activity, show: (Activity) -> Unit) -> Unit> = mapOf(
        "library" to com.torritra.walks.LibraryWalk::walk,
        "challenges" to ::challengesWalk,
        "upgrade" to ::upgradeWalk,
        "settings" to ::settingsWalk,
        "lesson" to com.torritra.walks.LessonWalk::walk,
        "tools" to ::toolsWalk,
        "review" to com.torritra.walks.ReviewWalk::walk,
        "player" to com.torritra.walks.PlayerWalk::walk,
        "languages" to ::languagesWalk,
    )
}
