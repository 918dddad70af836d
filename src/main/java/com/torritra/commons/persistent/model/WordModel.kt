package com.torritra.commons.persistent.model

import android.content.Context
import com.torritra.R
import com.torritra.commons.persistent.model.realm.RealmString
import com.torritra.util.ViewsUtils
import io.realm.RealmList
import io.realm.RealmObject

/**
 * A word of a lesson text, with its status, importance, grammar tags and suggested hints. Until a
 * card is made for it, it is shown as a "blue" word. Gson fills it from the lesson's "words"
 * object, whose keys are the word ids (see WordRealmConverter). Whoever stores a word sets
 * termAndLanguage first (the lowercased text, "_", then the language), because every lookup goes
 * through that key.
 */
open class WordModel : RealmObject() {

    /**
     * Lookup key such as "hello_en"; see KEY.
     */
    var termAndLanguage: String? = null

    /**
     * The word id as text, taken from the key of the lesson's "words" object. It must parse as an
     * Int where it is matched against a token's wordId.
     */
    var id: String? = null

    /**
     * The word itself, lowercased.
     */
    var text: String? = null

    /**
     * One of the STATUS_WORD_ values, or another status name such as "recognized".
     */
    var status: String? = null

    var importance: Int = 0
    /**
     * hasCard goes by status, not by this id.
     */
    var cardId: Int = 0
    /**
     * Grammar tags; an empty list when the server sends none, as card creation copies them.
     */
    var tags: RealmList<RealmString>? = RealmList()
    /**
     * Defaults to null, unlike tags, so check it before use.
     */
    var hints: RealmList<HintModel>? = null

    /**
     * Status checks compare exact strings, case included. "recognized" makes isNew, isKnown,
     * isIgnored and hasCard all false.
     */
    val isNew: Boolean
        get() = status == STATUS_WORD_NEW

    val isKnown: Boolean
        get() = status == STATUS_WORD_KNOWN

    val isIgnored: Boolean
        get() = status == STATUS_WORD_IGNORED

    /**
     * Like a card's, a word counts as a phrase only when its text holds a space.
     */
    val isPhrase: Boolean
        get() = text != null && text!!.contains(" ")

    /**
     * True once a card was made for this word, which is what its status then says.
     */
    fun hasCard(): Boolean = status == STATUS_WORD_CARD

    /**
     * Background color of the word in the lesson text: the blue word color while it is new. Any
     * other status gets no background, which is returned as the marker NO_COLOR (a color resource
     * id, not a color).
     */
    fun getStatusColor(context: Context): Int =
        if (isNew) ViewsUtils.getColorFromAttr(context, R.attr.blueWordColor) else NO_COLOR

    companion object {
        /**
         * Realm query field names; they must match the property names above.
         */
        const val KEY = "termAndLanguage"
        /**
         * Queried as text, since id is stored as a String.
         */
        const val ID = "id"

        /**
         * Status strings as the server sends them.
         */
        const val STATUS_WORD_NEW = "new"
        const val STATUS_WORD_KNOWN = "known"
        const val STATUS_WORD_IGNORED = "ignored"
        const val STATUS_WORD_CARD = "card"

        /**
         * What getStatusColor returns for a word drawn without background: the app's transparent
         * colour id, the marker the lesson page compares with.
         */
        const val NO_COLOR = R.color.transparent
    }
}
