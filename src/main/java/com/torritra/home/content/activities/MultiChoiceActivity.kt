/*
 * Adds a list of translation strings to the shared vocabulary fields.
 */
package com.torritra.home.content.activities

import com.torritra.home.content.activities.base.VocabularyActivity

class MultiChoiceActivity : VocabularyActivity() {
    var translations: ArrayList<String>? = null
}
