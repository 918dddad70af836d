/*
 * Routes a click to the manager's sentence translation or to its upgrade prompt, chosen by the
 * flag fixed at construction.
 */
package com.torritra.lesson.content

import android.view.View

class TranslateOrUpgradeClickListener(private val canUseTranslation: Boolean, private val manager: LessonPageContentManager) : View.OnClickListener {
    override fun onClick(view: View) {
        if (canUseTranslation) {
            manager.translateSentence()
        } else {
            manager.showUpgrade()
        }
    }
}
