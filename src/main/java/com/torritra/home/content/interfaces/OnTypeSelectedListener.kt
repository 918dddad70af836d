/*
 * Declares two no-argument callbacks, one for lessons and one for courses.
 */
package com.torritra.home.content.interfaces

interface OnTypeSelectedListener {
    fun onLessonsSelected()

    fun onCoursesSelected()
}
