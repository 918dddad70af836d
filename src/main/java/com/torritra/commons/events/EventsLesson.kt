/*
 * Four nested holders whose term starts null and whose flags and importance start at false and 0;
 * OnCardCreated and OnCardCreatedAuto share identical fields and differ only by type.
 */
package com.torritra.commons.events

class EventsLesson {
    class OnSpeakAction {
        var term: String? = null
        var isFromAuto: Boolean = false
    }

    class OnPhraseCreated {
        var term: String? = null
    }

    class OnCardCreated {
        var term: String? = null
        var importance: Int = 0
    }

    class OnCardCreatedAuto {
        var term: String? = null
        var importance: Int = 0
    }
}
