/*
 * Retrofit callback that hands the server's examples to the dialog's examples adapter. Null
 * entries are dropped, and the card's own sentence is filtered out by the adapter.
 */
package com.torritra.commons.ui.fragments

import com.torritra.commons.ui.adapters.ExamplesAdapter
import com.torritra.lesson.content.helpers.ExampleModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Puts the card's examples from the server into the yellow dialog's examples list. */
class ExamplesCallback(private val fragment: DialogYellowWordFullFragment, private val language: String?) :
    Callback<List<ExampleModel?>?> {

    override fun onResponse(call: Call<List<ExampleModel?>?>, response: Response<List<ExampleModel?>?>) {
        val adapter = fragment.examplesAdapter ?: return
        // A failed response, or a fragment no longer attached to an activity, leaves the current
        // examples untouched.
        if (!response.isSuccessful || fragment.activity == null) return
        // A successful response with a null body clears the examples, because it becomes an empty
        // list.
        adapter.setExamples(response.body()?.filterNotNull()?.map { ExamplesAdapter.ExampleItem(it) } ?: emptyList())
    }

    /**
     * A network failure leaves the list as it was.
     */
    override fun onFailure(call: Call<List<ExampleModel?>?>, t: Throwable) {}
}
