/*
 * Retrofit declarations for card endpoints, with paths resolved against the Retrofit base URL;
 * each method only builds a Call, which the caller runs. The language is put in the path, so every
 * card route is scoped to one language except the questions lookup, which takes only a term.
 */
package com.torritra.commons.network.api

import com.torritra.commons.network.beans.requests.RequestCardModel
import com.torritra.commons.network.beans.requests.RequestClozeTestModel
import com.torritra.commons.persistent.model.CardModel
import com.torritra.commons.persistent.model.VocabularyCardsModel
import com.torritra.lesson.content.helpers.ExampleModel
import com.torritra.lesson.content.helpers.QuestionModel
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The user's cards ("TorriTras") of a language.
 */
interface CardService {
    /**
     * Posts a whole RequestCardModel and returns the stored card.
     */
    @POST("api/v2/{language}/cards/")
    fun createTorriTra(@Path("language") language: String, @Body card: RequestCardModel): Call<CardModel>

    /**
     * Patches card id with the same body type, so only the fields the body carries are meant to
     * change.
     */
    @PATCH("api/v2/{language}/cards/{id}/")
    fun updateTorriTra(@Path("language") language: String, @Path("id") id: Int, @Body card: RequestCardModel): Call<CardModel>

    /**
     * Null query arguments are left out of the URL, and each status in the list becomes its own
     * status parameter, so [1, 2] gives status=1&status=2; page and page_size are always sent.
     */
    @GET("api/v2/{language}/cards/")
    fun getCardsForLanguage(
        @Path("language") language: String,
        @Query("page") page: Int,
        @Query("page_size") pageSize: Int,
        @Query("search") search: String?,
        @Query("tags") tags: String?,
        @Query("sort") sortBy: String?,
        @Query("status") statuses: List<Int>?,
        @Query("srs_due") srsDue: Boolean?,
        @Query("lesson") lessonId: Int?,
        @Query("collection") collectionId: Int?,
        @Query("extended_status") extendedStatus: Int?
    ): Call<VocabularyCardsModel>

    /**
     * The server builds the cloze test for card id.
     */
    @GET("api/v2/{language}/cards/{id}/cloze/")
    fun getClozeTest(@Path("language") language: String, @Path("id") id: Int): Call<RequestClozeTestModel>

    @GET("api/v2/{language}/tags/")
    fun getTagsForLanguage(@Path("language") language: String): Call<ArrayList<String>>

    /**
     * Not scoped to a language: the term is the only input.
     */
    @GET("api/v2/questions/")
    fun getCardQuestions(@Query("term") term: String): Call<List<QuestionModel?>?>

    @GET("api/v2/{language}/cards/{id}/examples/")
    fun getCardExamples(@Path("language") language: String, @Path("id") id: Int): Call<List<ExampleModel?>?>
}
