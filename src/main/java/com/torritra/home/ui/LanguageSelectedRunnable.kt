/*
 * When run, turns an added-language event into an OnLanguageSelected event for the same language
 * and posts it on the default EventBus.
 */
package com.torritra.home.ui

import com.torritra.commons.events.EventsLanguage
import org.greenrobot.eventbus.EventBus

class LanguageSelectedRunnable constructor(private val added: EventsLanguage.OnLanguageAdded) : Runnable {
    override fun run() {
        val languageSelected = EventsLanguage.OnLanguageSelected()
        languageSelected.language = added.language
        EventBus.getDefault().post(languageSelected)
    }
}
