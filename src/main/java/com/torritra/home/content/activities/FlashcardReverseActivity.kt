/*
 * Adds one translation string to the shared vocabulary activity fields.
 */
package com.torritra.home.content.activities

import com.torritra.home.content.activities.base.VocabularyActivity

class FlashcardReverseActivity : VocabularyActivity() {
    var translation: String? = null
}
