package com.torritra.commons.ui.fragments

import com.torritra.TorriTraApplication
import com.torritra.commons.events.EventsCardDialogs
import com.torritra.commons.network.jobs.CardUpdateStatusJob
import com.torritra.commons.persistent.DataRepositoryManager
import com.torritra.commons.persistent.model.CardModel
import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback
import com.torritra.commons.persistent.repositories.beans.CardUpdateStatusResult
import com.torritra.commons.ui.views.StatusTorriTraView
import org.greenrobot.eventbus.EventBus

/**
 * A status tapped in the yellow dialog is stored on the card, drawn, told to the lesson
 * (OnStatusChanged) and synced by CardUpdateStatusJob. -1 deletes the card.
 */
class StatusChangeListener(private val fragment: DialogYellowWordFullFragment, private val card: CardModel?) :
    StatusTorriTraView.OnChangeStatusListener {

    override fun onChangeStatus(status: Int) {
        // Without a term there is nothing to store, so the tap is ignored.
        change(fragment.term ?: return, status, fragment.statusTorriTraView)
    }

    companion object {
        /** Stores [status] on the card of [term], draws it on [view], tells the lesson and queues the sync. */
        fun change(term: String, status: Int, view: StatusTorriTraView?) {
            DataRepositoryManager.getInstance().cardUpdateStatus(term, status, object : RepositoryResultCallback<CardUpdateStatusResult> {
                override fun onSuccess(result: CardUpdateStatusResult) {
                    // Drawn from the stored result rather than the tapped value, so the view shows
                    // what was saved.
                    view?.updateStatus(result.status, result.extendedStatus)
                    val event = EventsCardDialogs.OnStatusChanged()
                    event.term = term
                    event.status = result.status
                    event.importance = result.importance
                    event.previousStatus = result.previousStatus
                    EventBus.getDefault().post(event)
                    // The sync is queued only after the local store succeeded, with the card id
                    // from the result. On error nothing is drawn, posted or queued.
                    TorriTraApplication.instance!!.jobManager!!.addJobInBackground(CardUpdateStatusJob(term, result.cardId))
                }

                override fun onError() {}
            })
        }
    }
}
