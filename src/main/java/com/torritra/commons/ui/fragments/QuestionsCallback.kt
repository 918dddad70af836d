/*
 * Retrofit hands onResponse the question list, and onResponse passes it to the dialog's questions
 * adapter, wrapping each non-null model in an adapter item.
 */
package com.torritra.commons.ui.fragments

import com.torritra.commons.ui.adapters.QuestionsAdapter
import com.torritra.lesson.content.helpers.QuestionModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Puts the community's questions about the term into the yellow dialog's questions list. */
class QuestionsCallback(private val fragment: DialogYellowWordFullFragment, private val language: String?) :
    Callback<List<QuestionModel?>?> {

    override fun onResponse(call: Call<List<QuestionModel?>?>, response: Response<List<QuestionModel?>?>) {
        // The adapter is checked before the response: with no adapter there is nowhere to put the
        // list, so the answer is dropped.
        val adapter = fragment.questionsAdapter ?: return
        // A dialog that no longer has an activity also drops the answer.
        if (!response.isSuccessful || fragment.activity == null) return
        // A missing body becomes an empty list, so setQuestions still runs. Null entries are
        // filtered out, so [q1, null, q2] gives two items.
        adapter.setQuestions(response.body()?.filterNotNull()?.map { QuestionsAdapter.QuestionItem(it) } ?: emptyList())
    }

    override fun onFailure(call: Call<List<QuestionModel?>?>, t: Throwable) {}
}
