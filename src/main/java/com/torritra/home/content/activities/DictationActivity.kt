/*
 * Uses the shared vocabulary fields unchanged, adding no fields of its own.
 */
package com.torritra.home.content.activities

import com.torritra.home.content.activities.base.VocabularyActivity

class DictationActivity : VocabularyActivity()
