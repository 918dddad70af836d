package com.torritra.commons.controllers

import android.content.Context
import com.torritra.commons.persistent.model.CardModel
import com.torritra.commons.persistent.model.VocabularyCardsModel
import com.torritra.home.content.activities.ClozeActivity
import com.torritra.home.content.activities.DictationActivity
import com.torritra.home.content.activities.FlashcardActivity
import com.torritra.home.content.activities.FlashcardReverseActivity
import com.torritra.home.content.activities.MultiChoiceActivity
import com.torritra.home.content.activities.base.VocabularyActivity
import com.torritra.util.GlobalSettings
import com.torritra.util.LevenshteinDistance
import java.util.Random

/**
 * Generates a list of vocabulary activities to perform for a card session, and keeps track of the current activity.
 */
class ActivitiesController(
        private val context: Context?,
        private val cardModels: List<CardModel>,
        private var cardsPerSession: Int,
        private val isDailyLingQs: Boolean,
        private val isPagingReview: Boolean) {

    /**
     * -1 means no activity has been started yet; getNextActivity moves it to 0.
     */
    var progress = -1
    var coinsEarned: Int = 0

    /**
     * Number of correct answers per card term during this session, used to decide when a card's
     * status should change.
     */
    private var timesCorrectForCards = HashMap<String, Int>()
    private lateinit var sessionCards: ArrayList<CardModel>
    private lateinit var activities: ArrayList<VocabularyActivity>
    private lateinit var cardsForAnswers: VocabularyCardsModel

    val activitiesNumber: Int
        get() = activities.size

    private fun availableActivities(): Int {
        var availableActivities = 0
        if (GlobalSettings.isFlashCardActive) {
            availableActivities += 1
        }

        if (GlobalSettings.isFlashCardReverseActive) {
            availableActivities += 1
        }

        if (GlobalSettings.isDictationActive) {
            availableActivities += 1
        }

        if (GlobalSettings.isMultiChoiceActive) {
            availableActivities += 1
        }

        if (GlobalSettings.isClozeActive) {
            availableActivities += 1
        }

        return availableActivities
    }

    private fun canAddToActivities(activities: ArrayList<Int>, index: Int): Boolean {
        return !activities.contains(index)
    }

    private fun canAddToActivities(activities: ArrayList<Int>, reactivities: ArrayList<Int>, index: Int): Boolean {
        // True when index differs from the last entry of activities and is not yet in
        // reactivities; activities must be non-empty or this throws.
        return activities[activities.size - 1] != index && !reactivities.contains(index)
    }

    private fun generateAnswersForCard(correctAnswer: String?): ArrayList<String> {
        val activityCards = ArrayList<String>()
        val random = Random()

        // Generates the wrong answers
        val activityAnswers = HashSet<Int>() // Generated answer indexes
        val seedCards = ArrayList<Int>() // Cards generated to avoid same index

        // If user doesn't have enough cards, all cards are returned, and less than 3 answers are generated
        do {
            // Picks a random card index; throws IllegalArgumentException when results is empty,
            // since nextInt needs a positive bound.
            val randomCard = random.nextInt(cardsForAnswers.results!!.size)

            if (!seedCards.contains(randomCard)) {
                seedCards.add(randomCard)
                val hintsSize = cardsForAnswers.results!![randomCard]?.hints?.size ?: 0
                if (cardsForAnswers.results!![randomCard]?.hints != null && hintsSize > 0) {
                    // Only the first hint is compared, so a card whose first hint equals the
                    // correct answer is never offered as a wrong option.
                    if (cardsForAnswers.results!![randomCard]?.hints?.get(0)?.text != correctAnswer) {
                        activityAnswers.add(randomCard)
                    }
                }
            }
        } while (activityAnswers.size < 3
                && activityAnswers.size != cardsForAnswers.results!!.size
                && seedCards.size != cardsForAnswers.results!!.size)
        for (index in activityAnswers) {
            val correct = cardsForAnswers.results?.get(index)?.hints?.get(0)?.text
            if (correct != null) {
                activityCards.add(correct)
            }
        }

        // The bound is size + 1 so the correct answer can land at any position, including after
        // the last wrong answer; with 3 wrong answers it is one of 0..3.
        val insertIndex = random.nextInt(activityCards.size + 1)
        if (correctAnswer != null) {
            activityCards.add(insertIndex, correctAnswer)
        }

        return activityCards
    }

    private fun isActivityAvailable(activity: Int): Boolean {
        return when (activity) {
            ACTIVITY_FLASHCARD -> GlobalSettings.isFlashCardActive
            ACTIVITY_FLASHCARD_REVERSE -> GlobalSettings.isFlashCardReverseActive
            ACTIVITY_DICTATION -> GlobalSettings.isDictationActive
            ACTIVITY_MULTI_CHOICE -> GlobalSettings.isMultiChoiceActive
            ACTIVITY_CLOZE -> GlobalSettings.isClozeActive
            else -> false
        }
    }

    private fun isValidActivity(): Boolean {
        return progress in 0..(activities.size - 1)
    }

    /**
     * Builds a list of activities of all types for all cards added for this session.
     *
     * For a set of N cards, every card gets up to 2 different types of activities selected randomly. The cards are
     * gone through in a first round and, unless reviewing by paging, in a second round, each round in a random order.
     *
     * @param cardsForAnswers other possible translations for multi choice activity
     */
    fun buildActivities(cardsForAnswers: VocabularyCardsModel) {
        this.cardsForAnswers = cardsForAnswers
        this.activities = ArrayList()

        // With no activity type enabled, activities stays empty and activitiesNumber is 0.
        if (availableActivities() == 0) {
            return
        }

        val random = Random()

        // Build a set where each card has 2 activities, based off configured user settings,
        // except when only one activity is provided
        val multipleActivities = HashMap<CardModel, ArrayList<Int>>()
        sessionCards.forEach { card ->
            multipleActivities.put(card, ArrayList())
            // Resets the correct-answer count for each session card; needsToUpdateStatus relies on
            // these counts.
            timesCorrectForCards[card.term!!] = 0

            var numberOfActivities = 2
            while (numberOfActivities >= 1) {
                // Draws one of the five ACTIVITY_* values 0..4; disabled types are redrawn, so at
                // least one enabled type is required, which the early return above ensures.
                val rand = random.nextInt(5)
                if (isActivityAvailable(rand)) {
                    // Repeating the same activity type for a card is allowed only when exactly one
                    // type is enabled; otherwise the loop keeps drawing until it finds a type not
                    // yet used.
                    if (!multipleActivities[card]?.contains(rand)!! || availableActivities() == 1) {
                        multipleActivities[card]?.add(rand)
                        numberOfActivities--
                        if (availableActivities() < 1) {
                            numberOfActivities = 0
                        }
                    }
                }
            }
        }

        // Generate a list of random terms to perform the first activity
        val startIndexes = ArrayList<Int>()

        for (i in 0..(sessionCards.size - 1)) {
            var cardInserted = false
            while (!cardInserted) {
                val index = random.nextInt(sessionCards.size)
                if (canAddToActivities(startIndexes, index)) {
                    startIndexes.add(index)
                    cardInserted = true
                }
            }
        }

        // Generate a list of random terms to perform the last activity
        val endIndexes = ArrayList<Int>()

        // Skipped when reviewing by paging
        if (!isPagingReview) {
            var bypassLast = false // Only the first card is checked against the last start card, to avoid an infinite loop
            for (i in 0..(sessionCards.size - 1)) {
                var cardInserted = false
                while (!cardInserted) {
                    val index = random.nextInt(sessionCards.size)
                    // Only the first end card is kept from matching the last start card, so the
                    // same card never gets two activities back to back at the round boundary;
                    // later picks only avoid repeats within the end round.
                    if (sessionCards.size > 1 && !bypassLast) {
                        // Check if the next card is the same as the last on the start
                        if (canAddToActivities(startIndexes, endIndexes, index)) {
                            endIndexes.add(index)
                            cardInserted = true
                            bypassLast = true
                        }
                    } else {
                        if (canAddToActivities(endIndexes, index)) {
                            endIndexes.add(index)
                            cardInserted = true
                        }
                    }
                }
            }
        }

        val completeIndexList = ArrayList<Int>()
        completeIndexList.addAll(startIndexes)
        completeIndexList.addAll(endIndexes)

        // Make sure each card receives the correct, randomly picked activity
        val currentActivityInMultipleSet = HashMap<CardModel, Int>()
        for (i in 0..(completeIndexList.size - 1)) {
            val card = sessionCards[completeIndexList[i]]

            // A card's first appearance uses its first activity and its second appearance its
            // second; when paging review skips the end round, each card only gets its first
            // activity.
            if (currentActivityInMultipleSet[card] == null) {
                currentActivityInMultipleSet[card] = 0
            } else {
                currentActivityInMultipleSet[card] = 1
            }

            // If this index has already been added before, we need to fetch the correct activity base on the last position
            if (currentActivityInMultipleSet[card]!! < (multipleActivities[card]?.size ?: 0)) {
                when (multipleActivities[card]?.get(currentActivityInMultipleSet[card]!!)) {
                    ACTIVITY_FLASHCARD -> {
                        val activity = FlashcardActivity()
                        activity.cardTerm = card.term
                        activity.type = ACTIVITY_FLASHCARD
                        activities.add(activity)
                    }
                    ACTIVITY_FLASHCARD_REVERSE -> {
                        val activity = FlashcardReverseActivity()
                        activity.cardTerm = card.term
                        activity.type = ACTIVITY_FLASHCARD_REVERSE
                        activities.add(activity)
                    }
                    ACTIVITY_DICTATION -> {
                        val activity = DictationActivity()
                        activity.cardTerm = card.term
                        activity.type = ACTIVITY_DICTATION
                        activities.add(activity)
                    }
                    ACTIVITY_MULTI_CHOICE -> {
                        val activity = MultiChoiceActivity()
                        activity.cardTerm = card.term
                        activity.type = ACTIVITY_MULTI_CHOICE
                        activity.translations = generateAnswersForCard(card.hints?.get(0)?.text)
                        activity.correctAnswer = card.hints?.get(0)?.text
                        activities.add(activity)
                    }
                    ACTIVITY_CLOZE -> {
                        val activity = ClozeActivity()
                        activity.cardTerm = card.term
                        activity.type = ACTIVITY_CLOZE
                        activity.options = ArrayList()
                        activity.correctAnswer = card.term
                        activities.add(activity)
                    }
                }
            }
        }
    }

    fun checkAnswerForActivity(): Boolean {
        if (isValidActivity() && activities[progress].correctAnswer == activities[progress].answer) {
            return true
        }
        return false
    }

    fun checkFuzzyAnswerForActivity(): Int {
        if (isValidActivity()) {
            val activity = activities[progress]
            // Both the user's answer and the term are lowercased, so case never counts.
            val userAnswer = activity.answer?.lowercase()
            val cardTerm = activity.cardTerm?.lowercase()
            if (cardTerm == userAnswer) {
                return ACTIVITY_RESULT_CORRECT
            } else {
                val levenshteinDistance = LevenshteinDistance.distance(userAnswer, cardTerm)

                // Returns incorrect if it exceeds a third of the answer
                return if (levenshteinDistance.toDouble() / activity.cardTerm!!.length <= 0.3333333333333333) {
                    ACTIVITY_RESULT_ALMOST
                } else {
                    ACTIVITY_RESULT_INCORRECT
                }
            }
        }
        return ACTIVITY_RESULT_INCORRECT
    }

    fun clearDeletedCard(term: String) {
        // Walks backwards so removeAt does not shift the indexes still to be checked.
        var index = activities.size
        while (--index >= 0) {
            if (activities[index].cardTerm == term) {
                activities.removeAt(index)
                // Keeps progress within the shrunk list; if every activity is removed, progress
                // becomes -1.
                if (progress > activities.size - 1) {
                    progress = activities.size - 1
                }
            }
        }
    }

    val currentActivity: VocabularyActivity? get() {
        // Returns the first activity only once progress is 0 or more; progress starts at -1.
        return if (activities.size > 0 && progress >= 0 && progress < activities.size) activities[progress] else null
    }

    fun getNextActivity(): VocabularyActivity? {
        // Advances progress only while another activity exists, so after the last one progress
        // stays on it and null is returned.
        if (progress < activities.size - 1) {
            progress++
            return activities[progress]
        }
        return null
    }

    fun needsToUpdateStatus(): Boolean {
        if (isValidActivity()) {
            val vocabularyActivity = activities[progress]
            timesCorrectForCards[vocabularyActivity.cardTerm!!] = (timesCorrectForCards[vocabularyActivity.cardTerm!!] ?: 0) + 1
            // True only on the second increment, so a card's status update is signalled once per
            // session even if it is answered correctly more often.
            return timesCorrectForCards[vocabularyActivity.cardTerm!!] == 2
        }
        return false
    }

    /**
     * Picks the cards for this session, in random order when shuffling is enabled,
     * keeping only cards that have a translation.
     */
    fun readySessionCards() {
        // Daily LingQs always use every card, and any session size larger than the deck is capped
        // to the deck size.
        if (isDailyLingQs || cardsPerSession > cardModels.size) {
            cardsPerSession = cardModels.size
        }

        val indexList = ArrayList<Int>()
        val random = Random()

        val shuffleCards = GlobalSettings.shouldShuffleCards()

        if (shuffleCards!!) {
            val sequenceArray = ArrayList<Int>()
            // Every card is a candidate for shuffling, so cards without hints are replaced by later
            // cards.
            for (i in 0..(cardModels.size - 1)) {
                sequenceArray.add(i)
            }

            var itemsAdded = 0
            while (itemsAdded < cardsPerSession) {
                val index = random.nextInt(sequenceArray.size)
                val value = sequenceArray[index]
                if (!indexList.contains(value) && cardModels[value].hints != null && cardModels[value].hints!!.size > 0) {
                    indexList.add(value)
                    itemsAdded++
                }
                // Each candidate is removed after one draw, whether accepted or not, so the loop
                // ends once all candidates are tried.
                sequenceArray.removeAt(index)
                if (sequenceArray.size == 0) {
                    break
                }
            }
        } else {
            var currentCard = 0

            // Makes sure there is always a translation
            while (indexList.size < cardsPerSession) {
                if (cardModels[currentCard].hints != null && cardModels[currentCard].hints!!.size > 0) {
                    indexList.add(currentCard)
                }

                currentCard++

                if (currentCard > cardModels.size - 1) {
                    break
                }
            }
        }

        // sessionCards must be ready before buildActivities, which reads it.
        sessionCards = ArrayList()
        for (cardIndex in indexList) {
            sessionCards.add(cardModels[cardIndex])
        }
    }

    fun updateAnswerForActivity(answer: String) {
        if (isValidActivity()) {
            activities[progress].answer = answer
        }
    }

    fun updateCoins(value: Int) {
        coinsEarned += value
    }

    companion object {
        const val SHOW_SUBMIT_SKIP = 1
        const val SHOW_FLIP_CARD = 2
        const val SHOW_RESULT_NEXT = 3
        const val SHOW_FLASHCARD_BACK = 4
        const val SHOW_SESSION_COMPLETE = 5

        const val ACTIVITY_FLASHCARD = 0
        const val ACTIVITY_FLASHCARD_REVERSE = 1
        const val ACTIVITY_DICTATION = 2
        const val ACTIVITY_MULTI_CHOICE = 3
        const val ACTIVITY_CLOZE = 4

        const val ACTIVITY_RESULT_CORRECT = 1
        const val ACTIVITY_RESULT_INCORRECT = 2
        const val ACTIVITY_RESULT_ALMOST = 3
    }
}
