/*
 * Retrofit declarations for a language's word data: hints looked up by term, and word status
 * changes.
 */
package com.torritra.commons.network.api

import com.torritra.commons.network.beans.requests.RequestWordsMoveToKnownModel
import com.torritra.commons.persistent.model.HintModel
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Word statuses and the community's hints for a word.
 */
interface WordService {
    /**
     * popular is sent as true or false.
     */
    @GET("api/v2/{language}/hints/")
    fun getHintsForWord(
        @Path("language") language: String,
        @Query("term") term: String,
        @Query("popular") popular: Boolean
    ): Call<List<HintModel>>

    /**
     * Known and ignored take the same body type and differ only in the path.
     */
    @POST("api/v2/{language}/words/known/")
    fun updateWordsKnown(@Path("language") language: String, @Body body: RequestWordsMoveToKnownModel): Call<ResponseBody>

    @POST("api/v2/{language}/words/ignored/")
    fun updateWordIgnored(@Path("language") language: String, @Body body: RequestWordsMoveToKnownModel): Call<ResponseBody>
}
