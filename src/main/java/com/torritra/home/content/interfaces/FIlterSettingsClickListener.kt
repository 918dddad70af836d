/*
 * Declares one no-argument callback for a filter settings click.
 */
package com.torritra.home.content.interfaces

interface FIlterSettingsClickListener {
    fun onFilterSettingsClicked()
}
