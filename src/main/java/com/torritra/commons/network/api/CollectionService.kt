package com.torritra.commons.network.api

import com.torritra.commons.network.beans.responses.ResponseCollectionCounterModel
import com.torritra.commons.persistent.model.CollectionModel
import com.torritra.commons.persistent.model.HomeCollectionListModel
import com.torritra.commons.persistent.model.ShelvesModel
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Courses (collections of lessons) and their counters.
 */
interface CollectionService {
    /** The library's shelves (groups of courses) in the language. */
    @GET("api/v2/{language}/shelves/")
    fun getShelves(@Path("language") language: String): Call<ShelvesModel>

    /**
     * collectionId fills the path's id segment.
     */
    @GET("api/v2/{language}/collections/{id}/")
    fun getCollectionModelData(@Path("language") language: String, @Path("id") collectionId: Int): Call<CollectionModel>

    /**
     * Each id is sent as its own collection parameter. Gson reads the answer's object keys as Int
     * ids.
     */
    @GET("api/v2/{language}/collections/counters/")
    fun getCollectionCounters(
        @Path("language") language: String,
        @Query("collection") collectionIds: List<Int>
    ): Call<HashMap<Int, ResponseCollectionCounterModel>>

    /**
     * The library's courses of one kind (type = CollectionsActivity's TYPE_* value; shelf = a
     * shelf's group id), narrowed by text and levels (one-based, none = every level).
     */
    @GET("api/v2/{language}/collections/")
    fun searchCollections(
        @Path("language") language: String,
        @Query("type") type: Int,
        @Query("shelf") shelf: Int?,
        @Query("q") text: String?,
        @Query("level") levels: List<Int>?,
        @Query("sortBy") sortBy: String?,
        @Query("page_size") pageSize: Int
    ): Call<HomeCollectionListModel>
}
