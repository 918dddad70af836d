/*
 * Three nested classes: two hold a language string that stays null until set, and one holds
 * nothing.
 */
package com.torritra.commons.events

class EventsLanguage {
    class OnLanguageSelected {
        var language: String? = null
    }

    class OnLanguageAdded {
        var language: String? = null
    }

    class OnLanguageUpdated
}
