/*
 * Declares profile changes keyed by language strings; interval and stat are free strings here, so
 * their accepted values are not set by this interface, and both calls report a bare
 * RepositoryResult.
 */
package com.torritra.commons.persistent.repositories

import com.torritra.commons.persistent.repositories.base.RepositoryResult
import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback

/**
 * Local changes to the signed-in user's profile.
 */
interface ProfileRepository {
    fun profileUpdateActiveLanguage(language: String, repositoryResultCallback: RepositoryResultCallback<RepositoryResult>)

    fun profileUpdateLanguageProgress(
        language: String,
        interval: String,
        stat: String,
        value: Double,
        repositoryResultCallback: RepositoryResultCallback<RepositoryResult>
    )
}
