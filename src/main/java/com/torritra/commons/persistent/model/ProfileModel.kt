/*
 * Persists a user profile in Realm under the integer id key, with Gson filling fields from
 * snake_case JSON keys through SerializedName. String lists are held as RealmString wrappers, and
 * dictionaries as a DictionaryModel list. The one method compares two of the stored counters.
 */
package com.torritra.commons.persistent.model

import com.google.gson.annotations.SerializedName
import com.torritra.commons.persistent.model.realm.RealmString
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class ProfileModel: RealmObject() {
    @PrimaryKey
    var id = 0
    var username: String? = null
    var email: String? = null

    @SerializedName("first_name")
    var firstName: String? = null

    @SerializedName("last_name")
    var lastName: String? = null
    var level = 0
    var lessons = 0

    @SerializedName("vocabulary_size")
    var vocabularySize = 0
    var points = 0
    var photo: String? = null
    var country: String? = null
    var description: String? = null
    var locale: String? = null
    var language: String? = null

    @SerializedName("skype_name")
    var skypeName: String? = null

    @SerializedName("native_language")
    var nativeLanguage: String? = null

    @SerializedName("membership_groups")
    var membershipGroups: RealmList<RealmString>? = null
    /**
     * This field has no SerializedName, so Gson matches the JSON key userDictionaries exactly.
     */
    var userDictionaries: RealmList<DictionaryModel>? = null

    @SerializedName("dictionary_languages")
    var dictionaryLanguages: RealmList<RealmString>? = null

    @SerializedName("dictionary_locale")
    var dictionaryLocale: String? = null

    @SerializedName("user_level")
    var userLevel: String? = null

    @SerializedName("all_time_cards_created")
    var allTimeCardsCreated = 0

    @SerializedName("all_time_cards_known")
    var allTimeCardsKnown = 0

    @SerializedName("all_time_cards_recognized")
    var allTimeCardsRecognized = 0

    /**
     * The is prefix exists only in the Kotlin name; Gson reads the can_import_lesson key.
     */
    @SerializedName("can_import_lesson")
    var isCanImportLesson = false

    @SerializedName("all_time_private_imports")
    var allTimePrivateImports = 0

    @SerializedName("timezone")
    var timeZone: String? = null

    /**
     * True only while allTimeCardsCreated is strictly below vocabularySize: 49 created of 50 gives
     * true, 50 of 50 gives false, and the two zero defaults give false.
     */
    fun canCreateLingQs(): Boolean {
        return allTimeCardsCreated < vocabularySize
    }

    companion object {
        /**
         * Names the id primary-key field as a string for Realm queries.
         */
        val KEY = "id"
    }
}
