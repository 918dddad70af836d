/*
 * Read-only lookups into a Realm database, one per stored model type. Each builds an equality
 * filter on a key field and returns the first match or null, except
 * fetchUserChallengesForLanguage, which returns every match. Every method takes a Realm the caller
 * has already opened, and none opens, closes or writes to it. The caller therefore owns the thread
 * and the lifetime, and a returned managed object is usable only while that instance stays open.
 * Most keys are the language code itself, or that code joined to a suffix or an index.
 * fetchLanguage goes through fetchUser, which keys on the current user id from GlobalSettings.
 */
package com.torritra.util

import android.annotation.SuppressLint

import com.torritra.commons.persistent.model.BadgeListModel
import com.torritra.commons.persistent.model.CardModel
import com.torritra.commons.persistent.model.ChallengeListModel
import com.torritra.commons.persistent.model.ChallengeModel
import com.torritra.commons.persistent.model.ChallengeUserModel
import com.torritra.commons.persistent.model.DictionaryLocalesList
import com.torritra.commons.persistent.model.HomeLessonModel
import com.torritra.commons.persistent.model.LanguageModel
import com.torritra.commons.persistent.model.LanguageProgressModel
import com.torritra.commons.persistent.model.LanguagesContextsListModel
import com.torritra.commons.persistent.model.LessonContentModel
import com.torritra.commons.persistent.model.MilestoneListModel
import com.torritra.commons.persistent.model.PlaylistLessonListModel
import com.torritra.commons.persistent.model.ProfileModel
import com.torritra.commons.persistent.model.RecentLessonsModel
import com.torritra.commons.persistent.model.ShelvesModel
import com.torritra.commons.persistent.model.StudyStatsModel
import com.torritra.commons.persistent.model.TagsListModel
import com.torritra.commons.persistent.model.TempTextPagesModel
import com.torritra.commons.persistent.model.TranslationListModel
import com.torritra.commons.persistent.model.UserDictionariesListModel
import com.torritra.commons.persistent.model.VocabularyCardsModel
import com.torritra.commons.persistent.model.WordModel

import io.realm.Realm
import io.realm.RealmResults
import java.util.Locale

object RealmUtils {

    fun fetchCard(realm: Realm, termAndLanguage: String?): CardModel? {
        return realm.where(CardModel::class.java).equalTo(CardModel.KEY, termAndLanguage).findFirst()
    }

    /**
     * Builds the key as lowercased term, "_", then language, so "Hello" with "en" looks up
     * "hello_en". The two-argument overload above passes its term through unchanged, so callers of
     * that one must supply the finished key. Lowercasing uses the default locale, which is why the
     * lint warning is suppressed.
     */
    @SuppressLint("DefaultLocale")
    fun fetchCard(realm: Realm, term: String?, language: String?): CardModel? {
        // Kotlin's nullable string plus turns null into the text "null". A null term with "en"
        // therefore queries "null_en", and a null language gives "hello_null". Neither case
        // throws.
        return realm.where(CardModel::class.java)
            .equalTo(CardModel.KEY, term?.lowercase(Locale.getDefault()) + "_" + language).findFirst()
    }

    /**
     * Uses the same key scheme as the three-argument fetchCard, applied to WordModel. A term and
     * language that locate a card build the identical key here, and a null term or language
     * becomes the text "null" in the key in the same way.
     */
    @SuppressLint("DefaultLocale")
    fun fetchWord(realm: Realm, term: String?, language: String?): WordModel? {
        return realm.where(WordModel::class.java)
            .equalTo(WordModel.KEY, term?.lowercase(Locale.getDefault()) + "_" + language).findFirst()
    }

    /**
     * Keyed by whatever GlobalSettings.getUserId() returns at call time, so the same realm can
     * yield a different profile, or null, once that id changes. The result is also null when no
     * profile has been stored for that id.
     */
    fun fetchUser(realm: Realm): ProfileModel? {
        return realm.where(ProfileModel::class.java).equalTo(ProfileModel.KEY, GlobalSettings.getUserId()).findFirst()
    }

    fun fetchLanguage(realm: Realm): String {
        val user = fetchUser(realm)
        // A stored profile with a null language throws here instead of falling back. The empty
        // string is returned only when no profile matches the current GlobalSettings.getUserId().
        return if (user != null) user.language!! else ""
    }

    fun fetchDictionariesForLanguage(realm: Realm, language: String?): UserDictionariesListModel? {
        return realm.where(UserDictionariesListModel::class.java)
            .equalTo(UserDictionariesListModel.KEY, language)
            .findFirst()
    }

    /**
     * Dictionary locales are looked up under the fixed key "locales" rather than by language. This
     * returns that one record, or null if nothing was saved under that key.
     */
    fun fetchLocales(realm: Realm): DictionaryLocalesList? {
        return realm.where(DictionaryLocalesList::class.java)
            .equalTo(DictionaryLocalesList.KEY, "locales")
            .findFirst()
    }

    /**
     * The key is the language, "_", then the index, so "de" with index 2 looks up "de_2". String
     * templating turns a null language into "null_2".
     */
    fun fetchVocabularyCards(realm: Realm, language: String?, index: Int): VocabularyCardsModel? {
        return realm.where(VocabularyCardsModel::class.java)
            .equalTo(VocabularyCardsModel.KEY, "${language}_$index")
            .findFirst()
    }

    fun fetchTagsForLanguage(realm: Realm, language: String?): TagsListModel? {
        return realm.where(TagsListModel::class.java)
            .equalTo(TagsListModel.KEY, language)
            .findFirst()
    }

    /**
     * Filters on the field named "lessonId" by string literal instead of a KEY constant. Renaming
     * that model field is not caught at compile time; Realm rejects the unknown field when the
     * query is built instead.
     */
    fun fetchSentenceTranslationsForLesson(realm: Realm, lessonId: Int): TranslationListModel? {
        return realm.where(TranslationListModel::class.java)
            .equalTo("lessonId", lessonId)
            .findFirst()
    }

    /**
     * Takes the language code from the caller rather than reading the profile. Pairing it with
     * fetchLanguage(realm) gives the current user's language record.
     */
    fun fetchCurrentLanguage(realm: Realm, language: String?): LanguageModel? {
        return realm.where(LanguageModel::class.java)
            .equalTo(LanguageModel.KEY, language)
            .findFirst()

    }

    fun fetchCurrentLanguageProgress(realm: Realm, language: String?): LanguageProgressModel? {
        return realm.where(LanguageProgressModel::class.java)
            .equalTo(LanguageProgressModel.KEY, language)
            .findFirst()
    }

    fun fetchUserMilestonesForLanguage(realm: Realm, language: String?): MilestoneListModel? {
        return realm.where(MilestoneListModel::class.java)
            .equalTo(MilestoneListModel.KEY, language)
            .findFirst()
    }

    fun fetchUserBadgesForLanguage(realm: Realm, language: String?): BadgeListModel? {
        return realm.where(BadgeListModel::class.java)
            .equalTo(BadgeListModel.KEY, language)
            .findFirst()
    }

    /**
     * Active and past challenge lists share ChallengeListModel and differ only by key suffix.
     * Language "fr" reads "fr_active" here and "fr_past" in fetchPastChallengesForLanguage, and a
     * null language yields "null_active".
     */
    fun fetchActiveChallengesForLanguage(realm: Realm, language: String?): ChallengeListModel? {
        return realm.where(ChallengeListModel::class.java)
            .equalTo(ChallengeListModel.KEY, language + "_active")
            .findFirst()
    }

    fun fetchPastChallengesForLanguage(realm: Realm, language: String?): ChallengeListModel? {
        return realm.where(ChallengeListModel::class.java)
            .equalTo(ChallengeListModel.KEY, language + "_past")
            .findFirst()
    }

    fun fetchChallenge(realm: Realm, id: Int): ChallengeModel? {
        return realm.where(ChallengeModel::class.java)
            .equalTo(ChallengeModel.KEY, id)
            .findFirst()
    }

    fun fetchStudyStats(realm: Realm, language: String?): StudyStatsModel? {
        return realm.where(StudyStatsModel::class.java)
            .equalTo(StudyStatsModel.KEY, language)
            .findFirst()

    }

    fun fetchHomeLesson(realm: Realm, id: Int?): HomeLessonModel? {
        return realm.where(HomeLessonModel::class.java)
            .equalTo(HomeLessonModel.KEY, id)
            .findFirst()
    }

    fun fetchLesson(realm: Realm, id: Int?): LessonContentModel? {
        return realm.where(LessonContentModel::class.java)
            .equalTo(LessonContentModel.KEY, id)
            .findFirst()
    }

    fun fetchPlaylist(realm: Realm, language: String?): PlaylistLessonListModel? {
        return realm.where(PlaylistLessonListModel::class.java)
            .equalTo(PlaylistLessonListModel.KEY, language)
            .findFirst()
    }

    fun fetchTempTextPages(realm: Realm, id: Int): TempTextPagesModel? {
        return realm.where(TempTextPagesModel::class.java)
            .equalTo(TempTextPagesModel.KEY, id)
            .findFirst()
    }


    fun fetchRecentLessons(realm: Realm, language: String?): RecentLessonsModel? {
        return realm.where(RecentLessonsModel::class.java)
            .equalTo(RecentLessonsModel.KEY, language)
            .findFirst()
    }

    fun fetchShelves(realm: Realm, language: String?): ShelvesModel? {
        return realm.where(ShelvesModel::class.java)
            .equalTo(ShelvesModel.KEY, language)
            .findFirst()
    }

    /**
     * Unlike the other lookups this uses findAll, so it returns every ChallengeUserModel whose key
     * equals the language. The RealmResults it returns is empty rather than null when none match,
     * and it stays bound to this realm.
     */
    fun fetchUserChallengesForLanguage(realm: Realm, language: String?): RealmResults<ChallengeUserModel> {
        return realm.where(ChallengeUserModel::class.java)
            .equalTo(ChallengeUserModel.KEY, language)
            .findAll()
    }

    /**
     * Applies no key, filter or sort, so it returns whichever LanguagesContextsListModel Realm
     * yields first. The result is only well defined when a single such object is stored.
     */
    fun fetchLanguageContexts(realm: Realm): LanguagesContextsListModel? {
        return realm.where(LanguagesContextsListModel::class.java).findFirst()
    }
}
