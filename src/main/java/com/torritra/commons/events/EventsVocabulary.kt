/*
 * Nested vocabulary and activity holders with mutable fields that start at 0, false or null; empty
 * ones such as Skip carry meaning only through their type.
 */
package com.torritra.commons.events

class EventsVocabulary {
    class OnPageSuccessfullyChanged {
        var section: Int = 0
        var currentPage: Int = 0
    }

    class OnIgnoredStatus {
        var term: String? = null
    }

    /**
     * OnPageSelected and OnPageChanged declare the same page and section fields, so they differ
     * only by class.
     */
    class OnPageSelected {
        var page: Int = 0
        var section: Int = 0
    }

    class OnActivityFlashCardClicked {
        var isShowBack: Boolean = false
    }

    class OnFlipAgain
    class OnActivityUpdateBottomView {
        var showWhat: Int = 0
    }

    class OnPageChanged {
        var page: Int = 0
        var section: Int = 0
    }

    class OnActivityAnswerUpdated {
        var answer: String? = null
    }

    class OnActivitySubmitted {
        var answer: String? = null
        var type: Int = 0
        var term: String? = null
    }

    class UpdateStatusFromFlashCard
    class OnVocabularyUpdatedCount {
        var position: Int = 0
        var title: String? = null
        var maxPages: Int = 0
    }

    class OnActivitiesProgressUpdated {
        /**
         * Both start at 0, and nothing here keeps progress within max.
         */
        var max: Int = 0
        var progress: Int = 0
    }

    class OnDictationEnterPressed
    class Skip
}
