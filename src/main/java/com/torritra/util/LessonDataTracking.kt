/*
 * Holds a lesson's tracking details; source defaults to the library value.
 */
package com.torritra.util

data class LessonDataTracking(
    val title: String,
    val level: String,
    val id: Int,
    val language: String,
    val source: String = LQAnalytics.LQAValues.LESSON_OPEN_LIBRARY
)
