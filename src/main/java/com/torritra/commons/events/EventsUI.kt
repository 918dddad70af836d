/*
 * Nested UI holders with mutable fields defaulting to 0, false or null; OnCoursePlaylistClicked
 * alone takes its value through the constructor. OnHomeFragmentChanged is the only one that
 * overrides toString, so the rest print their class name and identity hash.
 */
package com.torritra.commons.events

class EventsUI {
    class OnShowSettings

    class OnShowInfoPane

    class OnLessonPageSwiped {
        var pageSwiped: Int = 0
    }

    class OnClickedOutsideWord

    class OnHomeFragmentChanged {
        var isHideLanguageSelector: Boolean = false
        var title: String? = null
        var isExpand: Boolean = false
        var special: Boolean = false
        var isLibrary: Boolean = false

        /**
         * Prints all five fields in declaration order; a default instance gives
         * OnHomeFragmentChanged(isHideLanguageSelector=false, title=null, isExpand=false,
         * special=false, isLibrary=false). A new field must be added here too, or it will be
         * absent from the output.
         */
        override fun toString(): String {
            return "OnHomeFragmentChanged(" +
                "isHideLanguageSelector=$isHideLanguageSelector, " +
                "title=$title, " +
                "isExpand=$isExpand, " +
                "special=$special, " +
                "isLibrary=$isLibrary" +
                ")"
        }
    }

    class OnFragmentResumed {
        var title: String? = null
    }

    class UpdateLessonAfterSettings {
        var isFullRefresh: Boolean = false
    }

    class OnCourseClicked {
        var collectionPk: Int = 0
    }

    class UpdateCurrentPageMoveToKnown
    class OnShouldShowFeed
    class UpdateLessonWordsCount
    class AnimateCoins {
        var importance: Int = 0
        /**
         * Declared as an Int despite its boolean-style name, so it can hold any integer and starts
         * at 0.
         */
        var isPositiveNegative: Int = 0
    }

    class OnHelpDismissedShowBluePaging

    class ShowProgressCreatingAccount {
        var isShowProgress: Boolean = false
    }

    class UpdateLessonCompleteScreen
    class UpdatePagingReview
    class OnTooEasyClicked
    class OnLanguageSelectorOpened
    class OnLanguageAddClicked
    class EventRoseUpdate {
        var isRoseGiven: Boolean = false
        var roses: Int = 0
    }

    class OnCoursePlaylistClicked(var type: Int)
    class OnLanguageAddDismissed
}
