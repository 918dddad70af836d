/*
 * Declares lesson network calls for favorites, bookmarks, completion, roses, stats and saving,
 * most keyed by the lesson pk. @Throws makes IOException a checked exception for Java callers of
 * the methods that carry it.
 */
package com.torritra.commons.network.protocols.base

import com.torritra.commons.network.beans.requests.RequestLessonUpdateStatsModel
import com.torritra.commons.persistent.model.LessonContentModel

import retrofit2.Callback
import java.io.IOException

interface LessonProtocol {

    @Throws(IOException::class)
    fun lessonAddFavorite(pk: Int, language: String)
    /**
     * Sends the whole favorites order as one list of ints, rather than a single pk.
     */
    @Throws(IOException::class)
    fun lessonOrderFavorites(order: List<Int>, language: String)
    @Throws(IOException::class)
    fun lessonRemoveFavorite(pk: Int, language: String)

    @Throws(IOException::class)
    fun lessonBookmark(pk: Int, language: String, position: Int, bookmarkId: String)

    @Throws(IOException::class)
    fun lessonComplete(pk: Int, language: String)
    /**
     * Unlike the other lesson calls, loading declares no IOException and delivers its result
     * through the callback.
     */
    fun lessonLoad(pk: Int, callback: Callback<LessonContentModel>)
    @Throws(IOException::class)
    fun lessonGiveRose(pk: Int, language: String)

    @Throws(IOException::class)
    fun lessonUpdateStats(pk: Int, language: String, body: RequestLessonUpdateStatsModel)

    /**
     * Unlike the other lesson calls, this takes a courseId and an override flag instead of a
     * language.
     */
    @Throws(IOException::class)
    fun lessonSaveRemove(pk: Int, courseId: Int, override: Boolean)
}
