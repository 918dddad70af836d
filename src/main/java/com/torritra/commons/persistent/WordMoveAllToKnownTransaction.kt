/*
 * Realm write transaction that marks every word on a text page that is still new as known, looking
 * up each token by its lowercased text in the given language.
 */
package com.torritra.commons.persistent

import com.torritra.commons.persistent.model.WordModel
import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback
import com.torritra.lesson.content.helpers.LessonTextPageModel
import com.torritra.util.RealmUtils
import io.realm.Realm
import java.util.ArrayList

class WordMoveAllToKnownTransaction(
    private val language: String,
    private val textTokens: ArrayList<LessonTextPageModel.TextToken>,
    private val repositoryResultCallback: RepositoryResultCallback,
) : Realm.Transaction {
    override fun execute(realm: Realm) {
        textTokens.forEach {
            // Lowercasing makes "Casa" and "casa" reach the same stored word; a token with null
            // text throws and fails the whole transaction.
            val term = it.text!!.toLowerCase()
            val fetchedWord = RealmUtils.fetchWord(realm, term, language)
            // Only new words change, while words with any other status and tokens with no stored
            // word are left as they are.
            if (fetchedWord?.isNew == true) {
                fetchedWord.status = WordModel.STATUS_WORD_KNOWN
            }
        }
    }
}
