/*
 * Lists the steps of a tooltip tour and gives each step its prerequisite and the content to show.
 * The requires property links the steps into a tree. TapBlueWord leads through TapTranslation to
 * FirstTorriTra, which opens UpdateStatus, SaveAllWords and CheckDictionary. SaveAllWords leads to
 * BlueWordsTurnWhite, which opens SwipeToFinishPage and RelatedPhrase, and RelatedPhrase continues
 * through OpenPhrase and CreatePhrase to SentenceMode. The info property turns a step into a
 * ToolTipInfo made of message text, strings passed as bold, an optional image and a swipe flag,
 * with the strings read from the given context.
 */
package com.torritra.tooltips

import android.content.Context

import com.torritra.R

enum class ToolTipStep {
    VisitYourFeed,
    ChooseFirstLesson,
    TapBlueWord,
    TapTranslation,
    FirstTorriTra,
    UpdateStatus,
    SaveAllWords,
    BlueWordsTurnWhite,
    SwipeToFinishPage,
    CheckDictionary,
    RelatedPhrase,
    CreatePhrase,
    OpenPhrase,
    SentenceMode,
    Finished;

    /**
     * Returns the step that must come before this one, or null when it has no prerequisite.
     * Several steps share one: UpdateStatus, SaveAllWords and CheckDictionary all follow
     * FirstTorriTra.
     */
    var requires: () -> ToolTipStep? = {
        when (this) {
            // No other step requires VisitYourFeed or ChooseFirstLesson. TapBlueWord is the root
            // of the chain that reaches every remaining step except Finished.
            VisitYourFeed -> null
            ChooseFirstLesson -> null
            TapBlueWord -> null
            TapTranslation -> TapBlueWord
            FirstTorriTra -> TapTranslation
            UpdateStatus -> FirstTorriTra
            SaveAllWords -> FirstTorriTra
            BlueWordsTurnWhite -> SaveAllWords
            SwipeToFinishPage -> BlueWordsTurnWhite
            CheckDictionary -> FirstTorriTra
            RelatedPhrase -> BlueWordsTurnWhite
            // CreatePhrase requires OpenPhrase, which is declared after it, so the order of the
            // ordinals is not the order of the prerequisites.
            CreatePhrase -> OpenPhrase
            OpenPhrase -> RelatedPhrase
            SentenceMode -> CreatePhrase
            Finished -> null
        }
    }

    /**
     * Both requires and info are var properties of function type on each constant, so another
     * lambda can be assigned to either at run time. Each call to info builds a new ToolTipInfo.
     */
    var info: (Context?) -> ToolTipInfo = { context ->
        when(this) {
            VisitYourFeed -> {
                // The text here is a single resource string, so a null context gives null text.
                // The image is a drawable taken from ToolTipImage.
                ToolTipInfo(
                    context?.getString(R.string.tooltips_visit_your_feed),
                    image = ToolTipImage.Heart
                )
            }
            ChooseFirstLesson -> {
                // Joins two resource strings with a blank line between them and passes two more
                // strings in the bold list.
                ToolTipInfo(
                    "${context?.getString(R.string.tooltips_choose_first_lesson)}\n\n" +
                            context?.getString(R.string.tooltips_you_decide),
                    arrayListOf(
                        context?.getString(R.string.tooltips_choose_first_lesson_substring_reading_and_listening),
                        context?.getString(R.string.tooltips_you_decide_you)
                    )
                )
            }
            TapBlueWord -> {
                ToolTipInfo(
                    context?.getString(R.string.tooltips_all_new_words),
                    image = ToolTipImage.Tap
                )
            }
            TapTranslation -> {
                ToolTipInfo(
                    "${context?.getString(R.string.tooltips_tap_translation)}\n\n" +
                            context?.getString(R.string.tooltips_close_to_save),
                    arrayListOf(context?.getString(R.string.tooltips_tap_translation_substring_save_and_study))
                )
            }
            FirstTorriTra -> {
                ToolTipInfo(
                    context?.getString(R.string.tooltips_first_torritra),
                    arrayListOf(context?.getString(R.string.tooltips_first_torritra_substring_yellow))
                )
            }
            UpdateStatus -> {
                ToolTipInfo(
                    context?.getString(R.string.tooltips_update_status)
                )
            }
            SaveAllWords -> {
                ToolTipInfo(
                    context?.getString(R.string.tooltips_save_all_words),
                    arrayListOf(
                        context?.getString(R.string.tooltips_save_all_words_substring_save),
                        context?.getString(R.string.tooltips_save_all_words_substring_review)
                    )
                )
            }
            BlueWordsTurnWhite -> {
                ToolTipInfo(
                    context?.getString(R.string.tooltips_blue_words_turn_white),
                    arrayListOf(context?.getString(R.string.tooltips_blue_words_turn_white_substring_blue_words_turn_white))
                )
            }
            SwipeToFinishPage -> {
                // This is the only step that sets showSwipe to true.
                ToolTipInfo(
                    context?.getString(R.string.tooltips_swipe_to_finish_page), showSwipe = true
                )
            }
            CheckDictionary -> {
                ToolTipInfo(
                    context?.getString(R.string.tooltips_check_dictionary),
                    arrayListOf(context?.getString(R.string.tooltips_check_dictionary_substring_check_a_dictionary))
                )
            }
            RelatedPhrase -> {
                ToolTipInfo(
                    context?.getString(R.string.tooltips_gray_shading),
                    arrayListOf(
                        context?.getString(R.string.tooltips_gray_shading_substring_tap_again),
                        context?.getString(R.string.tooltips_gray_shading_substring_phrases)
                    )
                )
            }
            CreatePhrase -> {
                ToolTipInfo(
                    context?.getString(R.string.tooltips_create_phrase),
                    arrayListOf(context?.getString(R.string.tooltips_create_phrase_substring_add_torritra))
                )
            }
            OpenPhrase -> {
                ToolTipInfo((context?.getString(R.string.tooltips_open_phrase)))
            }
            SentenceMode -> ToolTipInfo((context?.getString(R.string.tooltips_sentence_mode)))
            // Finished uses a fixed literal rather than a resource, so its result does not depend
            // on the context.
            ToolTipStep.Finished -> ToolTipInfo("Finished")
        }
    }

    /**
     * Each constant carries a drawable resource id, which the tooltip reads through image.
     */
    enum class ToolTipImage(val image: Int) {
        Tap(R.drawable.ic_tooltip_tap),
        Heart(R.drawable.ic_heart_small)
    }

    /**
     * Because this is a data class, two infos compare equal when their text, bold list, image and
     * swipe flag are equal. Only text has no default value.
     */
    data class ToolTipInfo(
        val text: String?,
        val bold: ArrayList<String?> = arrayListOf(),
        val image: ToolTipImage? = null,
        val showSwipe: Boolean = false
    )

}
