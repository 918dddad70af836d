/*
 * Retrofit declarations that read, add, remove and reorder a user's dictionaries in one language,
 * plus the list of dictionary locales, which takes no language.
 */
package com.torritra.commons.network.api

import com.torritra.commons.network.beans.requests.RequestDictionariesAddModel
import com.torritra.commons.network.beans.requests.RequestDictionariesOrderModel
import com.torritra.commons.persistent.model.DictionaryLocalesList
import com.torritra.commons.persistent.model.UserDictionariesListModel
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * The dictionaries a user keeps for a language, and the locales dictionaries exist for.
 */
interface DictionaryService {
    @GET("api/v2/{language}/user_dictionaries/")
    fun getUserDictionariesForLanguage(@Path("language") language: String): Call<UserDictionariesListModel?>

    /**
     * A property: each read gives a new Call, and each Call runs once.
     */
    @get:GET("api/v2/dictionary_locales/")
    val dictionaryLocales: Call<DictionaryLocalesList>

    /**
     * The body names the dictionary to add by its translation id.
     */
    @POST("api/v2/{language}/user_dictionaries/")
    fun addUserDictionaryForLanguage(@Path("language") language: String, @Body body: RequestDictionariesAddModel): Call<ResponseBody>

    /**
     * Removes user dictionary id.
     */
    @DELETE("api/v2/{language}/user_dictionaries/{id}/")
    fun deleteUserDictionaryForLanguage(@Path("language") language: String, @Path("id") id: Int): Call<ResponseBody>

    /**
     * The body lists user dictionary ids under user_dicts.
     */
    @POST("api/v2/{language}/user_dictionaries/order/")
    fun updateDictionariesOrder(@Path("language") language: String, @Body body: RequestDictionariesOrderModel): Call<ResponseBody>
}
