/*
 * Retrofit declarations for phrase lookups and text translation in a language.
 */
package com.torritra.commons.network.api

import com.torritra.commons.network.beans.requests.RequestTranslateModel
import com.torritra.commons.persistent.model.RelatedPhrase
import com.torritra.commons.persistent.model.TranslationGoogleModel
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Phrases that contain a word, and translation of a page's text.
 */
interface PhraseService {
    /**
     * The term, its sentence and the index all go as query parameters.
     */
    @GET("api/v2/{language}/phrases/related/")
    fun getRelatedPhrasesForTerm(
        @Path("language") language: String,
        @Query("term") term: String,
        @Query("sentence") sentence: String,
        @Query("index") index: Int
    ): Call<List<RelatedPhrase>>

    /**
     * The body carries source, target and text.
     */
    @POST("api/v2/{language}/translate/")
    fun translateText(@Path("language") language: String, @Body body: RequestTranslateModel): Call<TranslationGoogleModel>
}
