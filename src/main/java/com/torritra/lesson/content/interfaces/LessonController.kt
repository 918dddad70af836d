/*
 * Interface the lesson content code calls for lesson-level actions: bookmarking, completion,
 * moving to another lesson, fetching text pages and word scripts, and showing tooltips and
 * achievements.
 */
package com.torritra.lesson.content.interfaces

import android.graphics.Rect
import android.os.IBinder
import com.torritra.lesson.content.helpers.LessonTextPageModel
import com.torritra.lesson.content.helpers.LessonTextPageModel.TextToken
import com.torritra.tooltips.ToolTipStep
import com.torritra.util.LessonDataTracking

interface LessonController {

    fun bookmarkLesson(lessonId: Int)

    fun completeLesson()

    fun completeLessonByMovingAllToKnown()

    fun lessonId(): Int

    fun giveRose()

    fun showAchievement(achievement: Int, value: Int)

    fun lessonData(): LessonDataTracking

    fun nextLesson()

    fun loadNewLesson(lessonId: Int)

    fun isLessonCompleted(): Boolean

    fun checkForLessonCompletion()

    /**
     * Returns a non-null page model for the given page number.
     */
    fun fetchTextPage(pageNumber: Int): LessonTextPageModel

    /**
     * Accepts a nullable token list but must return a non-null list.
     */
    fun buildLessonPhrases(tokens: ArrayList<TextToken>?): ArrayList<TextToken>

    fun fetchWordAltScript(word: String): String

    fun fetchWordTransliteration(word: String): String

    fun fetchCurrentPagePosition(): Int

    fun showTooltip(step: ToolTipStep, rect: Rect, currentWindow: IBinder, stackIndex: Int)

    fun canShowTooltip(step: ToolTipStep): Boolean
}
