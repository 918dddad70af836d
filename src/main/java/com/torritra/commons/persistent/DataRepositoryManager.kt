/*
 * Implements the card, word, lesson and profile repository operations against the app's local
 * Realm database, exposed as one shared instance from getInstance. Card and word operations
 * lowercase the term with the default locale, look up the current user to get the language code,
 * and then change records inside executeTransactionAsync, reporting back through the
 * RepositoryResultCallback's onSuccess or onError. Where a result depends on state from before the
 * change, it is read first on the calling thread and copied into plain locals, because the
 * transaction block runs on its own Realm instance and refetches each record by key. The mutable
 * lessonId field is shared state that the lesson progress methods read to leave one lesson alone,
 * and most writes also log analytics events.
 */
package com.torritra.commons.persistent

import android.os.Bundle
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.torritra.commons.persistent.model.BookmarkModel
import com.torritra.commons.persistent.model.CardModel
import com.torritra.commons.persistent.model.HintModel
import com.torritra.commons.persistent.model.HomeLessonModel
import com.torritra.commons.persistent.model.LessonContentModel
import com.torritra.commons.persistent.model.LessonStatsList
import com.torritra.commons.persistent.model.LessonWordsStats
import com.torritra.commons.persistent.model.PlaylistLessonListModel
import com.torritra.commons.persistent.model.WordModel
import com.torritra.commons.persistent.model.realm.RealmString
import com.torritra.commons.persistent.repositories.CardRepository
import com.torritra.commons.persistent.repositories.LessonRepository
import com.torritra.commons.persistent.repositories.ProfileRepository
import com.torritra.commons.persistent.repositories.WordRepository
import com.torritra.commons.persistent.repositories.base.RepositoryResult
import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback
import com.torritra.commons.persistent.repositories.beans.CardUpdateStatusResult
import com.torritra.commons.persistent.repositories.beans.WordUpdateStatusResult
import com.torritra.commons.persistent.repositories.beans.WordsMoveToKnownResult
import com.torritra.lesson.content.helpers.LessonTextPageModel
import com.torritra.util.GlobalSettings
import com.torritra.util.LQAnalytics
import com.torritra.util.TorriTraUtils
import com.torritra.util.RealmUtils
import io.realm.Realm
import io.realm.RealmList
import io.realm.kotlin.createObject
import java.util.ArrayList
import java.util.Locale

/**
 * Singleton whose only state is lessonId; each data call opens its own default Realm in use,
 * schedules or performs its work, and closes that instance when the block ends.
 */
class DataRepositoryManager private constructor() : CardRepository, WordRepository, LessonRepository, ProfileRepository {
    /**
     * A lesson whose contentId equals this value is left untouched by lessonPercentageCompleted
     * and lessonComplete; cardCreate takes its own lessonId parameter, which shadows this field.
     */
    var lessonId: Int = 0

    override fun cardCreate(
        lessonId: Int,
        term: String,
        hintModel: HintModel,
        repositoryResultCallback: RepositoryResultCallback<RepositoryResult>
    ) {
        // Cards and words are keyed by the lowercased term, so "Hola" and "hola" address the same
        // record; the lowercasing follows the device's default locale.
        val normalizedTerm = term.lowercase(Locale.getDefault())
        // Copying the hint fields into locals keeps the transaction block, which runs on another
        // thread, from reading hintModel itself.
        val explanation = hintModel.text
        val languageCode = hintModel.locale
        val isGoogleTranslate = hintModel.isGoogleTranslate
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransactionAsync({ realm1 ->
                val user = RealmUtils.fetchUser(realm1)!!
                val defaultCode = user.language
                // Any existing card for this term and language is deleted first, so createObject
                // below does not hit a duplicate primary key; recreating a card therefore discards
                // the old card's hints, notes and tags.
                RealmUtils.fetchCard(realm1, normalizedTerm, defaultCode)?.deleteFromRealm()
                val word = RealmUtils.fetchWord(realm1, normalizedTerm, defaultCode)
                // The primary key joins term and language: term "Hola" with language "es" yields
                // "hola_es".
                val cardId = "${normalizedTerm}_$defaultCode"

                val card = realm1.createObject<CardModel>(cardId)
                card.term = normalizedTerm
                if (word != null) {
                    // getCardFragment opens its own default instance instead of using realm1.
                    // Nothing in this transaction has changed the lesson yet, so it reads the
                    // same paragraphs either way.
                    card.fragment = getCardFragment(lessonId, word)
                } else {
                    // Without a matching word record, the fragment is just the term itself.
                    card.fragment = normalizedTerm
                }
                // New cards start at STATUS_1, which cardUpdateStatus treats as the new state for
                // analytics; the url holds only the language segment, e.g. "/es/".
                card.status = CardModel.STATUS_1
                card.url = "/$defaultCode/"
                val cardHints = RealmList<HintModel>()

                val newHint = realm1.createObject<HintModel>()
                newHint.term = normalizedTerm
                newHint.text = explanation
                newHint.locale = languageCode
                newHint.isGoogleTranslate = isGoogleTranslate
                cardHints.add(newHint)
                card.hints = cardHints
                // Linking to an existing word marks it as carded and copies its importance; its
                // tags are copied only when auto-tagging is enabled.
                if (word != null) {
                    word.status = WordModel.STATUS_WORD_CARD
                    card.importance = word.importance
                    if (GlobalSettings.shouldAddAutoTags) {
                        val cardTags = RealmList<RealmString>()
                        cardTags.addAll(word.tags!!)
                        card.tags = cardTags
                    }
                }

                val lesson = RealmUtils.fetchLesson(realm1, lessonId)
                if (lesson != null) {
                    // The card is appended to the lesson's card list; the !! on cards and
                    // cardsList means a lesson without that list throws, rolls the transaction
                    // back and ends in onError.
                    lesson.cards!!.cardsList!!.add(card)
                    realm1.copyToRealmOrUpdate(lesson.cards!!.cardsList!!)
                }
                user.allTimeCardsCreated = user.allTimeCardsCreated + 1
                if (lesson != null) {
                    val bundle = Bundle()
                    bundle.putString("Lesson ID", lesson.contentId.toString())
                    bundle.putString("Lesson name", lesson.title)
                    bundle.putString("Lesson language", defaultCode)
                    bundle.putString("Lesson level", lesson.level.toString())
                    LQAnalytics.logEvent("create_torritra", bundle)
                }
                // While GlobalSettings.hitLimit reads true, later calls skip this block, so the
                // limit event is sent once. Example: vocabularySize 20 and the count moving from
                // 19 to 20 logs the event and sets the flag.
                if (user.allTimeCardsCreated >= user.vocabularySize && !GlobalSettings.hitLimit) {
                    val bundle = Bundle()
                    bundle.putString("Client", "android")
                    LQAnalytics.logEvent("hit_torritra_limit", bundle)
                    GlobalSettings.setHitLimit(true)
                }
                if (isGoogleTranslate) {
                    LQAnalytics.logEvent("select_google_hint", null)
                } else {
                    LQAnalytics.logEvent("select_hint", null)
                }
            }, {
                // Success carries an empty RepositoryResult; the caller learns only that the
                // transaction committed.
                repositoryResultCallback.onSuccess(RepositoryResult())
            }, { error ->
                error.printStackTrace()
                // Any exception thrown in the block, such as the !! on a missing user, rolls the
                // transaction back and arrives here.
                repositoryResultCallback.onError()
            })
        }
    }

    /**
     * Returns the first sentence, in paragraph order, of lesson lessonId that contains a token
     * whose wordId equals word.id parsed as an Int, cut to 250 characters; returns an empty string
     * if the lesson is missing or no token matches. Example: a matching 300-character sentence
     * yields its first 250 characters. A non-numeric word id makes toInt throw, which inside
     * cardCreate ends in onError.
     */
    private fun getCardFragment(lessonId: Int, word: WordModel): String {
        Realm.getDefaultInstance().use { realm ->
            val lesson = RealmUtils.fetchLesson(realm, lessonId)
            if (lesson != null) {
                for (paragraph in lesson.paragraphs!!) {
                    for (sentence in paragraph.sentences!!) {
                        for (token in sentence.tokens!!) {
                            if (token.wordId == word.id!!.toInt()) {
                                var fragment = sentence.text
                                if (fragment!!.length > 250) {
                                    fragment = fragment.substring(0, 250)
                                }
                                return fragment
                            }
                        }
                    }
                }
            }
            return ""
        }
    }

    override fun cardEditHint(
        term: String,
        hintModel: HintModel,
        newHint: String,
        repositoryResultCallback: RepositoryResultCallback<Int>
    ) {
        Realm.getDefaultInstance().use { realm ->
            val normalizedTerm = term.lowercase(Locale.getDefault())
            val user = RealmUtils.fetchUser(realm)!!
            val defaultCode = user.language
            val card = RealmUtils.fetchCard(realm, normalizedTerm, defaultCode)
            // A missing card is reported before any transaction is scheduled.
            if (card == null) {
                repositoryResultCallback.onError()
                return
            }
            // The hint to edit is found by matching its text; if none matches, the index stays 0,
            // so the first hint is the one edited.
            var hintIndex = 0
            for (i in 0 until card.hints!!.size) {
                val hint = card.hints!![i]
                if (hint!!.text == hintModel.text) {
                    hintIndex = i
                    break
                }
            }
            val oldHintText = hintModel.text
            // Only plain values such as hintIndex, the term, language code and texts cross into
            // the transaction; the card is fetched again there because the instance read above
            // belongs to this thread.
            realm.executeTransactionAsync({
                val editedCard = RealmUtils.fetchCard(it, normalizedTerm, defaultCode)!!
                editedCard.hints!![hintIndex]!!.text = newHint
                val bundle = Bundle()
                bundle.putString("Torritra", term)
                bundle.putString("Changed hint From", oldHintText)
                bundle.putString("Changed hint To", newHint)
                LQAnalytics.logEvent("change_hint", bundle)
            }, {
                // Callers receive the index of the hint that was edited.
                repositoryResultCallback.onSuccess(hintIndex)
            }, { error ->
                error.printStackTrace()
                repositoryResultCallback.onError()
            })
        }
    }

    override fun cardEditHintLocale(
        term: String,
        hintModel: HintModel,
        newLocale: String,
        repositoryResultCallback: RepositoryResultCallback<Int>
    ) {
        // An invalid hintModel makes the method return without calling either callback, so the
        // caller gets no reply.
        if (!hintModel.isValid) {
            return
        }
        Realm.getDefaultInstance().use { realm ->
            val normalizedTerm = term.lowercase(Locale.getDefault())
            val user = RealmUtils.fetchUser(realm)!!
            val defaultCode = user.language
            val card = RealmUtils.fetchCard(realm, normalizedTerm, defaultCode)
            if (card == null) {
                repositoryResultCallback.onError()
                return
            }
            var hintIndex = 0
            for (i in 0 until card.hints!!.size) {
                val hint = card.hints!![i]
                if (hint!!.text == hintModel.text) {
                    hintIndex = i
                    break
                }
            }
            val oldHintText = hintModel.text
            realm.executeTransactionAsync({
                val editedCard = RealmUtils.fetchCard(it, normalizedTerm, defaultCode)!!
                // The old locale is read inside the transaction so the analytics entry shows the
                // stored value, paired with the unchanged hint text, e.g. "house de" changed to
                // "house fr".
                val oldLocale = editedCard.hints!![hintIndex]!!.locale
                editedCard.hints!![hintIndex]!!.locale = newLocale
                val bundle = Bundle()
                bundle.putString("Torritra", term)
                bundle.putString("Changed hint From", "$oldHintText $oldLocale")
                bundle.putString("Changed hint To", "$oldHintText $newLocale")
                LQAnalytics.logEvent("change_hint", bundle)
            }, {
                repositoryResultCallback.onSuccess(hintIndex)
            }, { error ->
                error.printStackTrace()
                repositoryResultCallback.onError()
            })
        }
    }

    override fun cardAddHint(
        term: String,
        hintModel: HintModel,
        repositoryResultCallback: RepositoryResultCallback<RepositoryResult>
    ) {
        val normalizedTerm = term.lowercase(Locale.getDefault())
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransactionAsync({
                val user = RealmUtils.fetchUser(it)!!
                val defaultCode = user.language
                // A missing card is not checked beforehand here; the !! throws inside the
                // transaction and the caller gets onError.
                val card = RealmUtils.fetchCard(it, normalizedTerm, defaultCode)!!
                val hint = it.createObject<HintModel>()
                hint.term = normalizedTerm
                hint.text = hintModel.text
                hint.locale = hintModel.locale
                // Added hints are always stored as not coming from Google Translate, whatever
                // hintModel.isGoogleTranslate says.
                hint.isGoogleTranslate = false
                // There is no duplicate check, so the same hint text can be added more than once.
                card.hints!!.add(hint)
            }, {
                repositoryResultCallback.onSuccess(RepositoryResult())
            }, { error ->
                error.printStackTrace()
                repositoryResultCallback.onError()
            })
        }
    }

    override fun cardAddTags(
        term: String,
        newTag: String,
        repositoryResultCallback: RepositoryResultCallback<RepositoryResult>
    ) {
        val normalizedTerm = term.lowercase(Locale.getDefault())
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransactionAsync({
                val user = RealmUtils.fetchUser(it)!!
                val defaultCode = user.language
                val card = RealmUtils.fetchCard(it, normalizedTerm, defaultCode)!!
                // A tag already on the card leaves it unchanged; returning early from the block
                // still commits and reports success.
                if (card.tags!!.any { item -> item.value == newTag }) {
                    return@executeTransactionAsync
                }
                card.tags!!.add(RealmString(newTag))
            }, {
                repositoryResultCallback.onSuccess(RepositoryResult())
            }, { error ->
                error.printStackTrace()
                repositoryResultCallback.onError()
            })
        }
    }

    override fun cardEditNotes(
        term: String,
        notes: String,
        repositoryResultCallback: RepositoryResultCallback<RepositoryResult>
    ) {
        val normalizedTerm = term.lowercase(Locale.getDefault())
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransactionAsync({
                val user = RealmUtils.fetchUser(it)!!
                val defaultCode = user.language
                val card = RealmUtils.fetchCard(it, normalizedTerm, defaultCode)!!
                // Notes are overwritten, not appended.
                card.notes = notes
            }, {
                repositoryResultCallback.onSuccess(RepositoryResult())
            }, { error ->
                error.printStackTrace()
                repositoryResultCallback.onError()
            })
        }
    }

    override fun cardUpdateStatus(
        term: String,
        status: Int,
        repositoryResultCallback: RepositoryResultCallback<CardUpdateStatusResult>
    ) {
        val normalizedTerm = term.lowercase(Locale.getDefault())
        Realm.getDefaultInstance().use { realm ->
            val user = RealmUtils.fetchUser(realm)!!
            val defaultCode = user.language
            val card = RealmUtils.fetchCard(realm, normalizedTerm, defaultCode)
            if (card == null) {
                repositoryResultCallback.onError()
                return
            }
            // The result is filled from the card before the transaction, so previousStatus
            // reflects the state before this change and the values stay usable even if the card is
            // deleted below.
            val updateStatusResult = CardUpdateStatusResult()
            updateStatusResult.previousStatus = card.calculateCardStatus()
            updateStatusResult.cardId = card.id
            updateStatusResult.importance = card.importance
            updateStatusResult.status = status
            updateStatusResult.extendedStatus = card.extendedStatus
            realm.executeTransactionAsync({
                val editedCard = RealmUtils.fetchCard(it, normalizedTerm, defaultCode)!!
                // STATUS_IGNORED deletes the card rather than storing a status.
                if (status == CardModel.STATUS_IGNORED) {
                    editedCard.deleteFromRealm()
                } else {
                    editedCard.status = status
                }
                val bundle = Bundle()
                bundle.putString("Torritra", normalizedTerm)
                bundle.putInt("Status", status)
                // Analytics uses its own scale: 0 becomes 1, 1 becomes 2, 2 becomes 3 and 3
                // becomes 5; any other status keeps the raw value from the putInt above. Example:
                // status 3 is logged as 5.
                when (status) {
                    0 -> bundle.putInt("Status", 1)
                    1 -> bundle.putInt("Status", 2)
                    2 -> bundle.putInt("Status", 3)
                    3 -> bundle.putInt("Status", 5)
                }
                // Only changes away from STATUS_1 or STATUS_KNOWN are logged; other previous
                // statuses send no event.
                if (updateStatusResult.previousStatus == CardModel.STATUS_1) { // New
                    LQAnalytics.logEvent("change_card_status_from_new", bundle)
                } else if (updateStatusResult.previousStatus == CardModel.STATUS_KNOWN) {
                    LQAnalytics.logEvent("change_card_status_from_known", bundle)
                }
            }, {
                repositoryResultCallback.onSuccess(updateStatusResult)
            }, { error ->
                error.printStackTrace()
                repositoryResultCallback.onError()
            })
        }
    }

    override fun cardRemoveTag(
        term: String,
        tagToRemove: String,
        repositoryResultCallback: RepositoryResultCallback<RepositoryResult>
    ) {
        val normalizedTerm = term.lowercase(Locale.getDefault())
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransactionAsync({
                val user = RealmUtils.fetchUser(it)!!
                val defaultCode = user.language
                val card = RealmUtils.fetchCard(it, normalizedTerm, defaultCode)!!
                // Every tag with the given value is removed, not just the first; a value that is
                // not present changes nothing and still reports success.
                val size = card.tags!!.size


                // iterate backwards when deleting an index
                for (i in size - 1 downTo 0) {
                    if (card.tags!![i]!!.value == tagToRemove) {
                        card.tags!!.removeAt(i)
                    }
                }
            }, {
                repositoryResultCallback.onSuccess(RepositoryResult())
            }, { error ->
                error.printStackTrace()
                repositoryResultCallback.onError()
            })
        }
    }

    override fun wordUpdateStatus(
        term: String,
        status: String,
        repositoryResultCallback: RepositoryResultCallback<WordUpdateStatusResult>
    ) {
        Realm.getDefaultInstance().use { realm ->
            val normalizedTerm = term.lowercase(Locale.getDefault())
            val user = RealmUtils.fetchUser(realm)!!
            val defaultCode = user.language
            val word = RealmUtils.fetchWord(realm, normalizedTerm, defaultCode)
            // When no word matches, neither callback is invoked.
            if (word != null) {
                // previousStatus takes only two values: 5 for a known word that is neither new nor
                // ignored, 0 for everything else, so exactly one of the two events below is
                // logged.
                var previousStatus = 0
                if (!word.isNew && !word.isIgnored && word.isKnown) {
                    previousStatus = 5
                }
                val updateStatusResult = WordUpdateStatusResult()
                updateStatusResult.previousStatus = previousStatus
                realm.executeTransactionAsync({
                    val editedWord = RealmUtils.fetchWord(it, normalizedTerm, defaultCode)!!
                    // The literal status "delete" removes the word; any other string is stored as
                    // the status unchanged.
                    if (status == "delete") {
                        editedWord.deleteFromRealm()
                    } else {
                        editedWord.status = status
                    }
                    val bundle = Bundle()
                    bundle.putString("Word", term)
                    bundle.putString("Status", status)
                    // For the four named statuses, putInt replaces the string under the same
                    // "Status" key with a number, e.g. "familiar" becomes 3; other strings stay as
                    // text.
                    when (status) {
                        "new" -> bundle.putInt("Status", 1)
                        "recognized" -> bundle.putInt("Status", 2)
                        "familiar" -> bundle.putInt("Status", 3)
                        "known" -> bundle.putInt("Status", 5)
                    }
                    if (updateStatusResult.previousStatus == 0) {
                        LQAnalytics.logEvent("change_word_status_from_new", bundle)
                    } else if (updateStatusResult.previousStatus == 5) {
                        LQAnalytics.logEvent("change_word_status_from_known", bundle)
                    }
                }, {
                    repositoryResultCallback.onSuccess(updateStatusResult)
                }, { error ->
                    error.printStackTrace()
                    repositoryResultCallback.onError()
                })
            }
        }
    }

    override fun wordMoveAllToKnown(
        textTokens: ArrayList<LessonTextPageModel.TextToken>,
        repositoryResultCallback: RepositoryResultCallback<WordsMoveToKnownResult>
    ) {
        Realm.getDefaultInstance().use { realm ->
            val terms = ArrayList<String>()
            val wordIds = ArrayList<String>()
            val moveToKnownResult = WordsMoveToKnownResult()
            val user = RealmUtils.fetchUser(realm)!!
            val defaultCode = user.language
            var totalImportance = 0
            var totalWordsToKnown = 0
            val tokensChecked = ArrayList<String>()
            // The first pass, on the calling thread, builds the result: each distinct lowercased
            // token whose word is new is counted once and adds importance times 5. Example: tokens
            // "Cat", "cat" and "dog", with "cat" new at importance 2 and "dog" known, give terms
            // ["cat"], totalImportance 10 and totalWordsToKnown 1.
            for (i in textTokens.indices) {
                val token = textTokens.get(i)
                // tokensChecked records only counted terms, so a token whose word is missing or
                // not new is looked up again each time it recurs; the totals are unaffected.
                if (!tokensChecked.contains(token.text!!.lowercase(Locale.getDefault()))) {
                    val word = RealmUtils.fetchWord(realm, token.text!!.lowercase(Locale.getDefault()), defaultCode)
                    if (word != null && word.isNew) {
                        terms.add(token.text!!.lowercase(Locale.getDefault()))
                        wordIds.add(word.id!!)
                        totalImportance += word.importance * 5
                        totalWordsToKnown += 1
                        tokensChecked.add(token.text!!.lowercase(Locale.getDefault()))
                    }
                }
            }
            moveToKnownResult.totalImportance = totalImportance
            moveToKnownResult.wordIds = wordIds
            moveToKnownResult.textTokens = terms
            moveToKnownResult.totalWordsToKnown = totalWordsToKnown

            realm.executeTransactionAsync({
                // The second pass fetches each word again inside the transaction and sets every
                // still-new one to known; the caller receives the result computed in the first
                // pass.
                for (i in 0 until textTokens.size) {
                    val token = textTokens.get(i)
                    val word = RealmUtils.fetchWord(it, token.text!!.lowercase(Locale.getDefault()), defaultCode)
                    if (word != null && word.isNew) {
                        word.status = WordModel.STATUS_WORD_KNOWN
                    }
                }
            }, {
                repositoryResultCallback.onSuccess(moveToKnownResult)
            }, { error ->
                error.printStackTrace()
                repositoryResultCallback.onError()
            })
        }
    }

    override fun lessonGiveRose(id: Int, repositoryResultCallback: RepositoryResultCallback<RepositoryResult>) {
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransactionAsync({
                // A missing lesson is skipped and success is still reported.
                val lesson = RealmUtils.fetchLesson(it, id)
                if (lesson != null) {
                    lesson.rosesCount = lesson.rosesCount + 1
                }
            }, {
                repositoryResultCallback.onSuccess(RepositoryResult())
            }, { error ->
                error.printStackTrace()
                repositoryResultCallback.onError()
            })
        }
    }

    override fun lessonAddFavorite(
        lessonId: Int,
        repositoryResultCallback: RepositoryResultCallback<RepositoryResult>
    ) {
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransactionAsync({
                // The language's playlist is created on first use, even if no home lesson is then
                // added to it.
                val playlist = fetchOrCreatePlaylist(it)
                val homeLesson = it.where(HomeLessonModel::class.java).equalTo(HomeLessonModel.KEY, lessonId).findFirst()
                if (homeLesson != null) {
                    homeLesson.isFavorite = true
                }

                val lesson = RealmUtils.fetchLesson(it, lessonId)
                if (lesson != null) {
                    lesson.isFavorite = true
                }
                // The favorite flags are set on whichever of the two records exist; the home
                // lesson is appended without checking whether the playlist already holds it.
                if (playlist != null && homeLesson != null) {
                    playlist.results?.add(homeLesson)
                }
                LQAnalytics.logEvent("add_to_playlist", null)
            }, {
                repositoryResultCallback.onSuccess(RepositoryResult())
            }, { error ->
                if (!TorriTraUtils.isDebug()) {
                    FirebaseCrashlytics.getInstance().recordException(error)
                }
                error.printStackTrace()
                repositoryResultCallback.onError()
            })
        }
    }

    override fun lessonRemoveFavorite(
        lessonId: Int,
        repositoryResultCallback: RepositoryResultCallback<RepositoryResult>
    ) {
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransactionAsync({
                val playlist = fetchOrCreatePlaylist(it)
                val result = it.where(HomeLessonModel::class.java).equalTo(HomeLessonModel.KEY, lessonId).findFirst()
                if (result != null) {
                    result.isFavorite = false
                }

                val lesson = RealmUtils.fetchLesson(it, lessonId)
                if (lesson != null) {
                    lesson.isFavorite = false
                }
                if (playlist != null && result != null) {
                    val playlistResults = playlist.results!!
                    // The scan runs from the end and removes only the last entry with this
                    // contentId, so a lesson added twice stays listed once.
                    var index = playlistResults.size - 1
                    while (index >= 0) {
                        if (playlistResults[index]?.contentId == lessonId) {
                            playlistResults.removeAt(index)
                            break
                        }
                        --index
                    }
                    playlist.results = playlistResults
                }
                LQAnalytics.logEvent("remove_from_playlist", null)
            }, {
                repositoryResultCallback.onSuccess(RepositoryResult())
            }, { error ->
                if (!TorriTraUtils.isDebug()) {
                    FirebaseCrashlytics.getInstance().recordException(error)
                }
                error.printStackTrace()
                repositoryResultCallback.onError()
            })
        }
    }

    override fun lessonPercentageCompleted(
        id: Int,
        percentageRead: Double,
        repositoryResultCallback: RepositoryResultCallback<RepositoryResult>
    ) {
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransactionAsync({
                val lesson = RealmUtils.fetchLesson(it, id)
                // Progress only moves forward and is never written for saved lessons or for the
                // lesson matching the lessonId field. Example: stored 0.4 and percentageRead 0.3
                // leaves 0.4, while 0.6 replaces it.
                if (lesson != null
                    && percentageRead > lesson.percentCompleted
                    && !lesson.isSaved
                    && !(lesson.contentId == lessonId)
                ) {
                    lesson.percentCompleted = percentageRead
                }
            },{
                repositoryResultCallback.onSuccess(RepositoryResult())
            }, { error ->
                error.printStackTrace()
                repositoryResultCallback.onError()
            })
        }
    }

    override fun lessonComplete(id: Int, repositoryResultCallback: RepositoryResultCallback<RepositoryResult>) {
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransactionAsync({
                val lesson = RealmUtils.fetchLesson(it, id)
                // Same exclusions as lessonPercentageCompleted; finish_lesson is logged only when
                // the lesson is actually updated.
                if (lesson != null && !lesson.isSaved && !(lesson.contentId == lessonId)) {
                    lesson.percentCompleted = 1.0
                    lesson.isCompleted = true
                    LQAnalytics.logEvent("finish_lesson", null)
                }
            }, {
                repositoryResultCallback.onSuccess(RepositoryResult())
            }, { error ->
                error.printStackTrace()
                repositoryResultCallback.onError()
            })
        }
    }

    override fun lessonSaveRemove(id: Int, repositoryResultCallback: RepositoryResultCallback<RepositoryResult>) {
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransactionAsync({
                val lesson = RealmUtils.fetchLesson(it, id)
                if (lesson != null) {
                    // Toggles the saved state; unsaving also deletes the lesson's related records
                    // and content.
                    if (lesson.isSaved) {
                        val words = lesson.getWords(it)
                        val cards = lesson.getCards(it)
                        // These deletes match by value across the whole database, not by link to
                        // this lesson: any RealmString whose value equals a card term, any word
                        // whose key is among the lesson's word terms, and any card with such a
                        // term in any language are removed.
                        it.where(RealmString::class.java).and().`in`("value", cards.getTerms().toTypedArray())
                            .findAll().deleteAllFromRealm()
                        it.where(WordModel::class.java).and().`in`(WordModel.KEY, words.getTerms().toTypedArray())
                            .findAll().deleteAllFromRealm()
                        it.where(CardModel::class.java).and().`in`("term", cards.getTerms().toTypedArray())
                            .findAll().deleteAllFromRealm()
                        // The lesson record itself remains; only its content fields are set to
                        // null.
                        lesson.contentPageHtml = null
                        lesson.definitions = null
                        lesson.cards = null
                        lesson.paragraphs = null
                        lesson.indexes = null
                        lesson.isSaved = false
                        LQAnalytics.logEvent("lesson_unsave", null)
                    } else {
                        lesson.isSaved = true
                        LQAnalytics.logEvent("lesson_save", null)
                    }
                }
            }, {
                repositoryResultCallback.onSuccess(RepositoryResult())
            }, { error ->
                error.printStackTrace()
                repositoryResultCallback.onError()
            })
        }
    }

    /**
     * Returns the playlist keyed by the current user's language, creating an empty one if none
     * exists, or null when the Realm is closed; it must run inside a write transaction because
     * createObject needs one.
     */
    private fun fetchOrCreatePlaylist(realm: Realm): PlaylistLessonListModel? {
        if (realm.isClosed) {
            return null
        }
        val user = RealmUtils.fetchUser(realm)
        var playlist = RealmUtils.fetchPlaylist(realm, user!!.language)
        if (playlist == null) {
            val language = user.language
            playlist = realm.createObject<PlaylistLessonListModel>(language)
            playlist.results =
                RealmList()
            realm.copyToRealmOrUpdate(playlist)
        }
        return playlist
    }

    override fun updateBookmarkLesson(
        id: Int,
        index: Int,
        timestamp: String,
        repositoryResultCallback: RepositoryResultCallback<RepositoryResult>
    ) {
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransactionAsync({
                // The lesson is looked up by index, and id picks the action: 0 resets progress to
                // 0 and clears the bookmark, 1 sets progress to 1 and clears it, 2 stores
                // timestamp in the bookmark, 3 flips importance; any other id only sets canSave.
                val lesson = RealmUtils.fetchLesson(it, index)
                if (lesson != null) {
                    // canSave is set to true on every call; only id 2 with timestamp
                    // "website_message" leaves it false.
                    lesson.canSave = true
                    if (id == 0) {
                        lesson.percentCompleted = 0.0
                        lesson.bookmark = null
                    } else if (id == 1) {
                        lesson.percentCompleted = 1.0
                        lesson.bookmark = null
                    } else if (id == 2) {
                        if ("website_message" == timestamp) {
                            lesson.status = "5"
                            lesson.canSave = false
                        } else {
                            lesson.status = "0"
                        }
                        // Reuses the existing bookmark if there is one, otherwise creates one,
                        // then sets its timestamp.
                        lesson.bookmark = (lesson.bookmark ?: BookmarkModel()).also { it.timestamp = timestamp }
                    } else if (id == 3) {
                        lesson.importance = !lesson.importance
                    }
                }
            }, {
                repositoryResultCallback.onSuccess(RepositoryResult())
            }, { error ->
                error.printStackTrace()
                repositoryResultCallback.onError()
            })
        }
    }

    override fun lessonUpdateStats(
        lessonId: Int,
        wordsRead: Int,
        secondsSpent: Int,
        repositoryResultCallback: RepositoryResultCallback<RepositoryResult>
    ) {
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransactionAsync({
                val statsList = LessonStatsList()
                statsList.lessonId = lessonId

                // Integer division drops partial minutes: 119 seconds gives 1 and 59 gives 0.
                val timeSpent = secondsSpent / 60
                // The list is built with a single entry, and copyToRealmOrUpdate overwrites a
                // stored object with the same primary key instead of appending to it.
                statsList.stats = RealmList(LessonWordsStats(wordsRead.toDouble(), timeSpent))
                it.copyToRealmOrUpdate(statsList)
            }, {
                repositoryResultCallback.onSuccess(RepositoryResult())
            }, { error ->
                error.printStackTrace()
                repositoryResultCallback.onError()
            })
        }
    }

    /**
     * Runs synchronously without a transaction: the callback fires before this returns, with
     * success only if the lesson content is stored locally.
     */
    fun loadLesson(lessonId: Int, repositoryResultCallback: RepositoryResultCallback<RepositoryResult>) {
        Realm.getDefaultInstance().use { realm ->
            val lesson = realm.where(LessonContentModel::class.java).equalTo(LessonContentModel.KEY, lessonId)
                    .findFirst()
            if (lesson != null) {
                repositoryResultCallback.onSuccess(RepositoryResult())
            } else {
                repositoryResultCallback.onError()
            }
        }
    }

    override fun profileUpdateActiveLanguage(
        language: String,
        repositoryResultCallback: RepositoryResultCallback<RepositoryResult>
    ) {
    }

    override fun profileUpdateLanguageProgress(
        language: String,
        interval: String,
        stat: String,
        value: Double,
        repositoryResultCallback: RepositoryResultCallback<RepositoryResult>
    ) {
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransactionAsync({
                val user = RealmUtils.fetchUser(it)
                // Ignored unless the user's current language matches; values are truncated to Int,
                // e.g. 12.9 becomes 12, and an unrecognised stat changes nothing but still reports
                // success.
                if (user != null && user.language == language) {
                    when (stat) {
                        "cards_created" -> user.allTimeCardsCreated = value.toInt()
                        "cards_known" -> user.allTimeCardsKnown = value.toInt()
                        "cards_recognized" -> user.allTimeCardsRecognized = value.toInt()
                    }
                }
            }, {
                repositoryResultCallback.onSuccess(RepositoryResult())
            }, { error ->
                error.printStackTrace()
                repositoryResultCallback.onError()
            })
        }
    }

    companion object {
        private var instance: DataRepositoryManager? = null

        /**
         * Creates the single instance on the first call; later calls return the same object.
         */
        fun getInstance(): DataRepositoryManager {
            if (instance == null) {
                instance = DataRepositoryManager()
            }
            return instance!!
        }
    }
}
