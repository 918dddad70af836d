/*
 * Handles the pick in the locale list. It turns the chosen title back into a locale code, stores
 * that code as the hint's locale through the card repository, and on success syncs the hints and
 * redraws them for the term.
 */
package com.torritra.commons.ui.fragments

import android.content.DialogInterface
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import com.torritra.commons.persistent.DataRepositoryManager
import com.torritra.commons.persistent.model.DictionaryLocalesList
import com.torritra.commons.persistent.model.HintModel
import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback

/**
 * The locale picked in the list (by its localized title) becomes the hint's locale; the card's
 * hints are then synced and drawn again.
 */
class HintLocaleClick(
    private val fragment: DialogYellowWordFullFragment,
    private val language: String?,
    private val locales: DictionaryLocalesList,
    private val titles: ArrayAdapter<String>,
    private val builder: AlertDialog.Builder,
    private val hint: HintModel?
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        // The dialog closes before any check, so it goes away even when nothing is changed.
        dialog.dismiss()
        val title = titles.getItem(which)
        // The code is found by comparing titles. If two locales share a title, the first one wins,
        // and a title with no match ends the call with no change.
        val code = locales.locales?.firstOrNull { it.localizedTitle() == title }?.code ?: return
        val term = fragment.term ?: return
        if (hint == null) return
        DataRepositoryManager.getInstance().cardEditHintLocale(term, hint, code, object : RepositoryResultCallback<Int> {
            override fun onSuccess(result: Int) {
                // The sync starts before the redraw; on error, neither runs.
                fragment.updateHintsNetwork()
                fragment.refreshHints(term)
            }

            override fun onError() {}
        })
    }
}
