/*
 * Realm write transaction that adds a value to one statistic of a stored language progress row,
 * picked by language and interval. The stat string chooses which counter grows.
 */
package com.torritra.commons.persistent

import com.torritra.commons.persistent.model.LanguageProgressModel
import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback
import io.realm.Realm

class ProfileUpdateLanguageProgressTransaction(
    private val language: String,
    private val interval: String,
    private val stat: String,
    private val value: Double,
    private val repositoryResultCallback: RepositoryResultCallback,
) : Realm.Transaction {
    override fun execute(realm: Realm) {
        // The key joins language and interval with an underscore, e.g. "es" and "week" look up
        // "es_week". If no row matches, nothing changes.
        val languageProgressModel =
            realm.where(LanguageProgressModel::class.java)
                .equalTo(LanguageProgressModel.KEY, "${language}_$interval").findFirst()
        languageProgressModel?.apply {
            // A stat matching none of the four constants leaves the row untouched. Word counts
            // take value.toInt(), which drops the fraction, so 12.9 adds 12.
            if (stat == LanguageProgressModel.UPDATE_LISTENING_TIME) {
                listeningTime += value
            } else if (stat == LanguageProgressModel.UPDATE_READ_WORDS) {
                readWords += value.toInt()
            } else if (stat == LanguageProgressModel.UPDATE_WRITTEN_WORDS) {
                writtenWords += value.toInt()
            } else if (stat == LanguageProgressModel.UPDATE_SPEAKING_TIME) {
                speakingTime += value
            }
        }
    }
}
