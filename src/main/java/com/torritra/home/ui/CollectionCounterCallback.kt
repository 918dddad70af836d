/*
 * The answer maps collection primary keys to counters. onResponse writes them into the matching
 * stored collections in one transaction, then refreshes the activity if it is still alive.
 * onFailure refreshes without writing, so the screen shows what is already stored.
 */
package com.torritra.home.ui

import com.torritra.commons.network.beans.responses.ResponseCollectionCounterModel
import com.torritra.commons.persistent.model.CollectionModel
import io.realm.Realm
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Stores the course's counters (lessons, cards, new words, roses) and refreshes the screen. */
class CollectionCounterCallback(private val activity: CourseActivity) : Callback<HashMap<Int, ResponseCollectionCounterModel>> {

    override fun onResponse(
        call: Call<HashMap<Int, ResponseCollectionCounterModel>>,
        response: Response<HashMap<Int, ResponseCollectionCounterModel>>
    ) {
        val counters = response.body()
        // A failed status or a missing body skips the write, but the screen below is still
        // refreshed.
        if (response.isSuccessful && counters != null) {
            Realm.getDefaultInstance().use { realm ->
                realm.beginTransaction()
                for ((pk, counter) in counters) {
                    // A key with no stored collection is skipped; no collection is created.
                    val collection = realm.where(CollectionModel::class.java).equalTo(CollectionModel.KEY, pk).findFirst() ?: continue
                    collection.lessonsCount = counter.lessonsCount
                    collection.cardsCount = counter.cardsCount
                    collection.newWordsCount = counter.newWordsCount
                    collection.difficulty = counter.difficulty
                    collection.rosesCount = counter.rosesCount
                }
                // All counters are committed together in one transaction.
                realm.commitTransaction()
            }
        }
        // The counters are stored even for a finishing activity; only the UI calls are skipped.
        if (activity.isFinishing || activity.isDestroyed) return
        activity.setProgressVisible(false)
        activity.updateCollectionInfo()
        activity.setupLessons()
    }

    override fun onFailure(call: Call<HashMap<Int, ResponseCollectionCounterModel>>, t: Throwable) {
        // A cancelled call refreshes nothing, unlike other failures.
        if (call.isCanceled || activity.isFinishing || activity.isDestroyed) return
        activity.setProgressVisible(false)
        activity.updateCollectionInfo()
        activity.setupLessons()
    }
}
