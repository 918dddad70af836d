package com.torritra.lesson.content

import com.google.android.exoplayer2.upstream.FileDataSource

import e.g.a.c.j1.i

/**
 * Factory for {link FileDataSource} instances.
 */
class FileDataSourceFactory internal constructor(private val fileDataSource: FileDataSource) : i.a {
    /**
     * Every call returns the same FileDataSource instance rather than a fresh one.
     */
    override fun createDataSource(): i = fileDataSource
}
