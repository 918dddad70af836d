/*
 * Declares one callback that receives the HomeLessonModel it acts on.
 */
package com.torritra.home.content.interfaces

import com.torritra.commons.persistent.model.HomeLessonModel

interface GiveRoseClickListener {
    fun giveRose(model: HomeLessonModel)
}
