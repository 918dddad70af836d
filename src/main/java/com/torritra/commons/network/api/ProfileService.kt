/*
 * Retrofit declarations for authentication and for the user's profile data. The three sign-in
 * routes post form fields and return a SignInModel, while PostInterceptor adds the token of
 * GlobalSettings.signIn to later requests whenever one is set.
 */
package com.torritra.commons.network.api

import com.torritra.commons.network.beans.requests.RequestPurchase
import com.torritra.commons.network.beans.requests.RequestUserModel
import com.torritra.commons.network.beans.responses.ResponseRegistrationError
import com.torritra.commons.persistent.model.LanguagesContextsListModel
import com.torritra.commons.persistent.model.ProfileModel
import com.torritra.commons.persistent.model.SignInModel
import com.torritra.commons.persistent.model.StudyStatsModel
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Accounts, sign-in and the user's profile, languages and study stats.
 */
interface ProfileService {
    /**
     * Username and password go as form fields, not in the URL.
     */
    @FormUrlEncoded
    @POST("api/v2/auth/login/")
    fun login(@Field("username") username: String, @Field("password") password: String): Call<SignInModel>

    /**
     * Retrofit leaves a null form field out of the body.
     */
    @FormUrlEncoded
    @POST("api/v2/auth/facebook/")
    fun loginFacebook(@Field("access_token") token: String?): Call<SignInModel>

    /**
     * Takes a Google id token, where the Facebook route takes an access token.
     */
    @FormUrlEncoded
    @POST("api/v2/auth/google/")
    fun loginGoogle(@Field("id_token") token: String?): Call<SignInModel>

    /**
     * A successful registration answers 201 with an empty error body; a refused one answers 400
     * with the messages for each field.
     */
    @FormUrlEncoded
    @POST("api/v2/auth/register/")
    fun register(
        @Field("username") username: String,
        @Field("email") email: String,
        @Field("password") password: String,
        @Field("first_name") firstName: String?,
        @Field("nationality") nationality: String?,
        @Field("state") state: String?,
        @Field("level") level: Int,
        @Field("course") course: String?,
        @Field("lang_code") langCode: String?,
        @Field("course_name") courseName: String?
    ): Call<ResponseRegistrationError>?

    @FormUrlEncoded
    @POST("api/v2/auth/password/reset/")
    fun resetPassword(@Field("email") email: String): Call<ResponseBody>

    /**
     * Any profile, selected by its pk.
     */
    @GET("api/v2/profiles/{pk}/")
    fun getProfileInfoWithPk(@Path("pk") pk: Int): Call<ProfileModel>

    /**
     * Properties: each read gives a new Call, and each Call runs once.
     */
    @get:GET("api/v2/me/")
    val userProfile: Call<ProfileModel>

    @get:GET("api/v2/me/languages/")
    val userLanguages: Call<LanguagesContextsListModel>

    /**
     * Reads the progress that updateLanguageProgress posts to the same path.
     */
    @GET("api/v2/{language}/progress/")
    fun getStudyStats(@Path("language") language: String): Call<StudyStatsModel>

    /**
     * Patches the signed-in user's profile; updateProfileV2 patches the profile pk with the same
     * body.
     */
    @PATCH("api/v2/me/")
    fun updateProfile(@Body body: RequestUserModel): Call<ProfileModel>

    @PATCH("api/v2/profiles/{pk}/")
    fun updateProfileV2(@Path("pk") pk: Int, @Body body: RequestUserModel): Call<ProfileModel>

    /**
     * Sends the receipt and gets back the updated profile.
     */
    @POST("api/v2/me/purchases/")
    fun purchase(@Body body: RequestPurchase): Call<ProfileModel>

    /**
     * The body maps names to numbers.
     */
    @POST("api/v2/{language}/progress/")
    fun updateLanguageProgress(@Path("language") language: String, @Body body: HashMap<String, Double>): Call<ResponseBody>
}
