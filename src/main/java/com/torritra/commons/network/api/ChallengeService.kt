/*
 * Retrofit declarations for challenges, which are addressed by their code in the path, and for a
 * language's milestones and badges. The challenge lists filter by language as a query parameter,
 * while milestones and badges put the language in the path.
 */
package com.torritra.commons.network.api

import com.torritra.commons.persistent.model.BadgeListModel
import com.torritra.commons.persistent.model.ChallengeJoinedStatsModel
import com.torritra.commons.persistent.model.ChallengeListModel
import com.torritra.commons.persistent.model.ChallengeRankingsListModel
import com.torritra.commons.persistent.model.ChallengeStatsModel
import com.torritra.commons.persistent.model.MilestoneListModel
import io.realm.RealmList
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Challenges with their stats and rankings, and the milestones and badges of a language.
 */
interface ChallengeService {
    @GET("api/v2/challenges/")
    fun getActiveChallengesWithParameters(@Query("language") language: String): Call<ChallengeListModel>

    /**
     * joined is sent as true or false to filter the past challenges.
     */
    @GET("api/v2/challenges/past/")
    fun getPastChallengesWithParameters(
        @Query("language") language: String,
        @Query("page_size") pageSize: Int,
        @Query("joined") joined: Boolean
    ): Call<ChallengeListModel>

    /**
     * Rankings of one challenge, ordered by the value sent as sort.
     */
    @GET("api/v2/challenges/{code}/rankings/")
    fun getChallengeRanking(@Path("code") code: String?, @Query("sort") sortBy: String): Call<ChallengeRankingsListModel?>

    @GET("api/v2/challenges/{code}/stats/")
    fun getChallengeStats(@Path("code") code: String): Call<RealmList<ChallengeStatsModel?>?>

    /**
     * Both this call and the preview return a ChallengeJoinedStatsModel: this one for a joined
     * challenge, the preview for one not yet joined.
     */
    @GET("api/v2/challenges/{code}/me/")
    fun getJoinedChallengeStats(@Path("code") code: String): Call<ChallengeJoinedStatsModel?>

    @GET("api/v2/challenges/{code}/preview/")
    fun getUnJoinedChallengeStats(@Path("code") code: String): Call<ChallengeJoinedStatsModel?>

    /**
     * Signup answers with a raw body and no model.
     */
    @POST("api/v2/challenges/{code}/signup/")
    fun signupForChallenge(@Path("code") code: String?): Call<ResponseBody>

    /**
     * Marks milestone slug as met in the language.
     */
    @POST("api/v2/{language}/milestones/{slug}/meet/")
    fun meetMilestone(@Path("language") language: String, @Path("slug") slug: String?): Call<ResponseBody>

    @GET("api/v2/{language}/badges/")
    fun getBadgesForLanguage(@Path("language") language: String): Call<BadgeListModel>

    @GET("api/v2/{language}/milestones/")
    fun getMilestonesForLanguage(@Path("language") language: String): Call<MilestoneListModel>
}
