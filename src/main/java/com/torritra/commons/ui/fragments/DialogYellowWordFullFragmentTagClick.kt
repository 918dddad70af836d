/*
 * Toggles a tag's remove button on each tap and arms it. Pressing it removes the tag through the
 * card repository. On success, the tag's view leaves the tag row, an OnContentUpdated event names
 * the term, and a background job syncs the card's tags. A failure changes nothing.
 */
package com.torritra.commons.ui.fragments

import android.view.View
import android.widget.TextView
import com.torritra.TorriTraApplication
import com.torritra.commons.events.EventsCardDialogs
import com.torritra.commons.network.jobs.CardUpdateTagsJob
import com.torritra.commons.persistent.DataRepositoryManager
import com.torritra.commons.persistent.repositories.base.RepositoryResult
import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback
import org.greenrobot.eventbus.EventBus

/**
 * A tap on a card's tag shows (or hides) its remove button; removing drops the tag from the card,
 * from the row of tags, and syncs the card's tags.
 */
class DialogYellowWordFullFragmentTagClick(
    private val fragment: DialogYellowWordFullFragment,
    private val removeView: View,
    private val tagView: View,
    private val tvTag: TextView
) : View.OnClickListener {

    override fun onClick(view: View) {
        // INVISIBLE rather than GONE, so the tag row keeps its layout while the button is hidden.
        removeView.visibility = if (removeView.visibility == View.VISIBLE) View.INVISIBLE else View.VISIBLE
        // The click handler is assigned again on every tap, also when the button is being hidden,
        // and each assignment replaces the one before.
        removeView.setOnClickListener {
            // Without a term on the fragment, the press does nothing.
            val term = fragment.term ?: return@setOnClickListener
            // The tag removed is whatever text tvTag holds at the moment of the press.
            DataRepositoryManager.getInstance().cardRemoveTag(term, tvTag.text.toString(), object : RepositoryResultCallback<RepositoryResult> {
                override fun onSuccess(result: RepositoryResult) {
                    fragment.viewTags?.removeView(tagView)
                    val event = EventsCardDialogs.OnContentUpdated()
                    event.term = term
                    EventBus.getDefault().post(event)
                    // Queued only after the local removal has succeeded.
                    TorriTraApplication.instance!!.jobManager!!.addJobInBackground(CardUpdateTagsJob(term))
                }

                // On failure, the tag view and the remove button stay as they were.
                override fun onError() {}
            })
        }
    }
}
