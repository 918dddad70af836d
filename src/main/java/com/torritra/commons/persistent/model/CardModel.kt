/*
 * Holds one card for a term in Realm, and Gson maps the annotated fields from differently named
 * JSON keys. The status shown to the user comes from status and extendedStatus together.
 * calculateCardStatus lifts STATUS_4 to STATUS_KNOWN when extendedStatus is EXTENDED_STATUS_4, and
 * both color getters call it before they pick a theme attribute through ViewsUtils. isPhrase reads
 * term directly, and isToBeLearnedStatus reads the raw status directly.
 */
package com.torritra.commons.persistent.model

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.torritra.R
import com.torritra.commons.persistent.model.realm.RealmString
import com.torritra.util.ViewsUtils
import io.realm.RealmList
import io.realm.RealmObject

open class CardModel : RealmObject() {

    /**
     * This is the field that KEY names.
     */
    var termAndLanguage: String? = null
    var term: String? = null
    var status: Int = 0
    // Empty until tags are added, so a card made without tags can still take one
    var tags: RealmList<RealmString>? = RealmList()
    // Reported one higher than the stored value
    var importance: Int = 0
        get() = field + 1
    var notes: String? = null
    var fragment: String? = null
    var url: String? = null
    var audio: String? = null
    var hints: RealmList<HintModel>? = null
    var words: RealmList<RealmString>? = null
    var transliteration: RealmList<RealmString>? = null
    var altScript: RealmList<RealmString>? = null
    @SerializedName("last_reviewed_correct")
    var lastReviewedCorrect: String? = null
    @SerializedName("srs_due_date")
    var srsDueDate: String? = null
    var language: String? = null
    @SerializedName("pk")
    var id: Int = 0
    /**
     * This is nullable, and a null extended status never lifts a card to STATUS_KNOWN.
     */
    @SerializedName("extended_status")
    var extendedStatus: Int? = null

    companion object {
        const val KEY = "termAndLanguage"

        /**
         * Stored status runs from -1 (ignored) to 4 (known). STATUS_KNOWN can be stored directly
         * or derived by calculateCardStatus.
         */
        const val STATUS_IGNORED = -1
        const val STATUS_1 = 0
        const val STATUS_2 = 1
        const val STATUS_3 = 2
        const val STATUS_4 = 3
        const val STATUS_KNOWN = 4

        /**
         * Extended status reuses 0 to 3, and only EXTENDED_STATUS_4 changes the derived status.
         */
        const val EXTENDED_STATUS_1 = 0
        const val EXTENDED_STATUS_2 = 1
        const val EXTENDED_STATUS_3 = 2
        const val EXTENDED_STATUS_4 = 3


        /**
         * This applies the same rule as the instance method, but to the given values: (3, 3) gives
         * 4, (3, null) gives 3, and (2, 3) stays 2.
         */
        fun calculateCardStatus(status: Int, extendedStatus: Int?): Int {
            return if (status == STATUS_4 && extendedStatus != null && extendedStatus == EXTENDED_STATUS_4) {
                STATUS_KNOWN
            } else {
                status
            }
        }
    }

    fun calculateCardStatus(): Int {
        return if (status == STATUS_4 && extendedStatus != null && extendedStatus == EXTENDED_STATUS_4) {
            STATUS_KNOWN
        } else {
            status
        }
    }

    /**
     * STATUS_4, STATUS_KNOWN and any other value, including STATUS_IGNORED, all share
     * yellowWordStatus4Color. Only statuses 0 to 2 get their own colors.
     */
    fun getCardStatusColor(context: Context): Int {
        val cardStatus = calculateCardStatus()
        return when (cardStatus) {
            CardModel.STATUS_1 -> ViewsUtils.getColorFromAttr(context, R.attr.yellowWordColor)
            CardModel.STATUS_2 ->
                ViewsUtils.getColorFromAttr(context, R.attr.yellowWordStatus2Color)
            CardModel.STATUS_3 ->
                ViewsUtils.getColorFromAttr(context, R.attr.yellowWordStatus3Color)
            CardModel.STATUS_4 ->
                ViewsUtils.getColorFromAttr(context, R.attr.yellowWordStatus4Color)
            CardModel.STATUS_KNOWN ->
                ViewsUtils.getColorFromAttr(context, R.attr.yellowWordStatus4Color)
            else -> ViewsUtils.getColorFromAttr(context, R.attr.yellowWordStatus4Color)
        }
    }

    /**
     * The phrase palette differs from the word palette only for statuses 0 to 2. Every other
     * status falls back to yellowWordStatus4Color.
     */
    fun getPhraseStatusColor(context: Context): Int {
        val cardStatus = calculateCardStatus()
        return when (cardStatus) {
            CardModel.STATUS_1 -> ViewsUtils.getColorFromAttr(context, R.attr.phraseStatus1Color)
            CardModel.STATUS_2 ->
                ViewsUtils.getColorFromAttr(context, R.attr.phraseStatus2Color)
            CardModel.STATUS_3 ->
                ViewsUtils.getColorFromAttr(context, R.attr.phraseStatus3Color)
            CardModel.STATUS_4 ->
                ViewsUtils.getColorFromAttr(context, R.attr.yellowWordStatus4Color)
            CardModel.STATUS_KNOWN ->
                ViewsUtils.getColorFromAttr(context, R.attr.yellowWordStatus4Color)
            else -> ViewsUtils.getColorFromAttr(context, R.attr.yellowWordStatus4Color)
        }
    }

    /**
     * A null term is not a phrase, and any term with a space, such as "good morning", is.
     */
    val isPhrase: Boolean
        get() = this.term != null && this.term!!.contains(" ")

    /**
     * This is true for raw statuses 0, 1 and 2. It reads the stored status, so extendedStatus
     * plays no part.
     */
    fun isToBeLearnedStatus(): Boolean {
        return status > STATUS_IGNORED && status < STATUS_4
    }
}
