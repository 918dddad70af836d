/*
 * On a tap, builds a dialog holding a progress bar above a list and stores both views, and the
 * dialog, on the fragment. It then asks the fragment to fill the list with the tags to add. The
 * dialog's only button closes it.
 */
package com.torritra.commons.ui.fragments

import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torritra.R
import com.torritra.util.ViewsUtils

/** "+" opens the list of the language's tags (getTagsForLanguage); the tag picked joins the card. */
class DialogYellowWordFullFragmentAddTagClick(private val fragment: DialogYellowWordFullFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        val context = fragment.requireActivity()
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        // These views are assigned on the fragment before the dialog is shown and before
        // showTagsToAdd runs.
        fragment.progressBar = ProgressBar(context).also { layout.addView(it) }
        fragment.viewTagsToAdd = RecyclerView(context).also {
            it.layoutManager = LinearLayoutManager(context)
            layout.addView(it)
        }
        fragment.alert = AlertDialog.Builder(context)
            .setTitle(ViewsUtils.getStringWithCheck(fragment, R.string.card_add_tag))
            .setView(layout)
            .setNegativeButton(ViewsUtils.getStringWithCheck(fragment, R.string.ui_cancel)) { dialog, _ -> dialog.dismiss() }
            .show()
        // Called only after show(), so the dialog and its views already exist when the fragment
        // fills them.
        fragment.showTagsToAdd()
    }
}
