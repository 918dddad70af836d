package com.torritra.commons.persistent.repositories.base

/**
 * The result of a repository call that has nothing to report beyond success.
 */
open class RepositoryResult
