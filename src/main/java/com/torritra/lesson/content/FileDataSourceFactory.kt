/*
 * Gives ExoPlayer a DataSource.Factory that returns the one FileDataSource passed in at
 * construction on every call, never a new instance.
 */
package com.torritra.lesson.content

import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.FileDataSource

/**
 * Factory for {link FileDataSource} instances.
 */
class FileDataSourceFactory internal constructor(private val fileDataSource: FileDataSource) : DataSource.Factory {
    override fun createDataSource(): DataSource = fileDataSource
}
