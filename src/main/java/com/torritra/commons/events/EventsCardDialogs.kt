/*
 * Declares nested holder classes with mutable properties that start at null, 0 or false and must
 * be set after construction. OnVocabularySearch is the exception: it takes its term in the
 * constructor. None is a data class, so equality and hashing go by identity, and the empty classes
 * carry meaning only through their type.
 */
package com.torritra.commons.events

import com.torritra.commons.persistent.model.HintModel
import com.torritra.commons.persistent.model.WordModel
import java.util.ArrayList

class EventsCardDialogs {
    class OnDialogDismissed {
        var dialogType: Int = 0

        companion object {
            /**
             * A new OnDialogDismissed has dialogType 0, which equals BLUE_DIALOG, so an unset
             * instance reads as the blue kind; YELLOW_DIALOG (1) must be assigned explicitly.
             */
            const val YELLOW_DIALOG = 1
            const val BLUE_DIALOG = 0
        }
    }

    class OnForcedDismiss
    class ShowCommunityHints {
        var term: String? = null
    }

    class OnUpdatedCard
    class OnVocabularyEditPressed {
        var isEditable: Boolean = false
    }

    class OnVocabularySearch(
        var term: String?
    )

    class ShowDictionaryView {
        var term: String? = null
        var languageTo: String? = null
        var dictionaryTitle: String? = null
        var dictionary: String? = null
        var urlToSend: String? = null
    }

    class OnVocabularySelectAll
    class OnVocabularyIsEditable {
        var isEditable: Boolean = false
    }

    class OnVocabularySetIgnore
    class OnVocabularySetKnown
    class ShowPhraseDialog {
        var term: String? = null
        var position: Int = 0
        var wordModel: WordModel? = null
    }

    class ShowDictionaries {
        var term: String? = null
    }

    /**
     * Nests a whole OnDialogDismissed, so one instance carries both the used hint and the
     * dismissal details; either may stay null.
     */
    class OnDictionaryContentUsed {
        var hintModel: HintModel? = null
        var onDialogDismissed: OnDialogDismissed? = null
    }

    class OnModifiedDictionaries
    class OnContentUpdated {
        var term: String? = null
    }

    class OnAddedHint {
        var term: String? = null
    }

    class OnMoveToKnownWords {
        var importance: Int = 0
        var terms: ArrayList<String>? = null
    }

    class OnWordChanged {
        var term: String? = null
        var status: Int = 0
        var importance: Int = 0
        var previousStatus: Int = 0
    }

    /**
     * Has the same four fields as OnWordChanged, so the two can be told apart only by their class.
     */
    class OnStatusChanged {
        var term: String? = null
        var status: Int = 0
        var importance: Int = 0
        var previousStatus: Int = 0
    }

    class OnShowFullBlueDialog {
        var term: String? = null
        var wordModel: WordModel? = null
        var position: Int = 0
        var isFromVocabulary: Boolean = false
    }

    class OnShowFullYellowDialog {
        var term: String? = null
        var position: Int = 0
    }
}
