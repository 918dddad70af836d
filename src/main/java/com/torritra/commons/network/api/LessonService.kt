/*
 * Retrofit declarations for reading lessons and acting on one lesson. Most routes carry the
 * language and lesson id in the path; save and unsave carry only the id in the path, plus a
 * RequestLessonUpdateSaveModel body. Import is the only form-encoded call; the others send a
 * request bean as body or none.
 */
package com.torritra.commons.network.api

import com.torritra.commons.network.beans.requests.RequestBookmarkLessonModel
import com.torritra.commons.network.beans.requests.RequestLessonUpdateSaveModel
import com.torritra.commons.network.beans.requests.RequestLessonUpdateStatsModel
import com.torritra.commons.network.beans.requests.RequestPlaylistOrderModel
import com.torritra.commons.persistent.model.HomeLessonModel
import com.torritra.commons.persistent.model.LessonContentModel
import com.torritra.commons.persistent.model.RecentLessonsModel
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * A lesson's content and what the user does with it: playlist, saves, roses, completion, stats.
 */
interface LessonService {
    /**
     * The full content of one lesson.
     */
    @GET("api/v2/{language}/lessons/{id}/")
    fun getLessonContent(@Path("language") language: String?, @Path("id") lessonId: Int): Call<LessonContentModel>

    /** The lessons the user opened in the language, the most recent first. */
    @GET("api/v2/{language}/lessons/recent/")
    fun getRecentLessons(@Path("language") language: String): Call<RecentLessonsModel>

    /**
     * Adding to and removing from the playlist use the same path, with POST and DELETE.
     */
    @POST("api/v2/{language}/playlist/{id}/")
    fun addFavorite(@Path("language") language: String, @Path("id") lessonId: Int): Call<ResponseBody>

    @DELETE("api/v2/{language}/playlist/{id}/")
    fun deleteFavorite(@Path("language") language: String, @Path("id") lessonId: Int): Call<ResponseBody>

    /**
     * The body lists the playlist's lesson ids.
     */
    @POST("api/v2/{language}/playlist/order/")
    fun setPlaylistOrder(@Path("language") language: String, @Body body: RequestPlaylistOrderModel): Call<ResponseBody>

    /**
     * Save and unsave share a body type and differ only in the path.
     */
    @POST("api/v2/lessons/{id}/save/")
    fun lessonUpdateSave(@Path("id") lessonId: Int, @Body body: RequestLessonUpdateSaveModel): Call<ResponseBody>

    @POST("api/v2/lessons/{id}/unsave/")
    fun lessonUpdateUnsave(@Path("id") lessonId: Int, @Body body: RequestLessonUpdateSaveModel): Call<ResponseBody>

    /**
     * Gives the lesson a rose; no body is sent.
     */
    @POST("api/v2/{language}/lessons/{id}/rose/")
    fun lessonGiveRose(@Path("language") language: String, @Path("id") lessonId: Int): Call<ResponseBody>

    /**
     * Marks the lesson complete; no body is sent.
     */
    @POST("api/v2/{language}/lessons/{id}/complete/")
    fun lessonComplete(@Path("language") language: String, @Path("id") lessonId: Int): Call<ResponseBody>

    /**
     * Sends read and listen counts and the automatic flag for one lesson.
     */
    @POST("api/v2/{language}/lessons/{id}/stats/")
    fun lessonUpdateStats(
        @Path("language") language: String,
        @Path("id") lessonId: Int,
        @Body body: RequestLessonUpdateStatsModel
    ): Call<ResponseBody>

    /**
     * Stores the reader's place in the lesson as a word index and a timestamp.
     */
    @POST("api/v2/{language}/lessons/{id}/bookmark/")
    fun bookmarkLesson(
        @Path("language") language: String,
        @Path("id") lessonId: Int,
        @Body body: RequestBookmarkLessonModel
    ): Call<ResponseBody>

    /** Imports the page at url as a new lesson of the user (in a course named collectionTitle). */
    @FormUrlEncoded
    @POST("api/v2/{language}/lessons/import/")
    fun importLesson(
        @Path("language") language: String,
        @Field("url") url: String,
        @Field("collectionTitle") collectionTitle: String?
    ): Call<HomeLessonModel>
}
