package com.torritra.commons.ui.fragments

import java.text.Collator

/** Orders the localized locale names alphabetically for the reader's locale (accents ignored). */
class HintLocaleComparator : Comparator<String> {
    /**
     * PRIMARY strength compares base letters only, so case and accents compare equal.
     */
    private val collator = Collator.getInstance().apply { strength = Collator.PRIMARY }
    override fun compare(first: String, second: String): Int = collator.compare(first, second)
}
