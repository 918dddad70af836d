/*
 * A vocabulary activity type that adds nothing to the inherited fields.
 */
package com.torritra.home.content.activities

import com.torritra.home.content.activities.base.VocabularyActivity

class FlashcardActivity : VocabularyActivity()
