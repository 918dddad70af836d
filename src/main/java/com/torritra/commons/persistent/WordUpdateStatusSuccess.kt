package com.torritra.commons.persistent

import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback
import com.torritra.commons.persistent.repositories.beans.WordUpdateStatusResult
import z.b.w_2

class WordUpdateStatusSuccess(
    private val wordUpdateStatusResult: WordUpdateStatusResult,
    private val term: String,
    private val status: String,
    private val repositoryResultCallback: RepositoryResultCallback,
) : w_2.a.b {
    /**
     * Forwards the prepared result unchanged; term and status are not read.
     */
    override fun onSuccess() {
        repositoryResultCallback.onSuccess(wordUpdateStatusResult)
    }
}
