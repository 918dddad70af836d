/*
 * Adds a phrase and its answer options to the shared vocabulary fields.
 */
package com.torritra.home.content.activities

import com.torritra.home.content.activities.base.VocabularyActivity

class ClozeActivity : VocabularyActivity() {
    var phrase: String? = null
    var options: ArrayList<String>? = null
}
