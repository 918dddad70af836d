/*
 * Shows a card's term, its hints joined with commas and its status, read from the local database
 * by the lowercased term. setNewData can run again after the view exists, to redraw for another
 * term. Status changes from the status view go to StatusChangeListener with the current term, and
 * the expand view posts a request for the full yellow dialog with that term and position.
 */
package app.ui.card.dialog.popup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.torritra.R
import com.torritra.commons.events.EventsCardDialogs
import com.torritra.commons.ui.fragments.StatusChangeListener
import com.torritra.commons.ui.views.StatusTorriTraView
import com.torritra.util.RealmUtils
import io.realm.Realm
import org.greenrobot.eventbus.EventBus
import java.util.Locale

/**
 * The small popup of a card (yellow) word (arguments tvTerm, position): its hints and its status,
 * which can be changed here, and a way into the full dialog.
 */
class DialogYellowWordSmallFragment : Fragment() {

    /** The term shown; setNewData(currentData) redraws it after the full dialog changed the card. */
    var currentData: String? = null
    private var position = 0
    private var statusView: StatusTorriTraView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_lesson_dialog_yellow_small, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        position = requireArguments().getInt("position")
        // statusView is set before setNewData runs at the end of onViewCreated; otherwise the
        // first status update would find it null and be skipped.
        statusView = view.findViewById(R.id.view_status)
        statusView!!.setOnChangeStatusListener(object : StatusTorriTraView.OnChangeStatusListener {
            override fun onChangeStatus(status: Int) = changeStatus(status)
        })
        view.findViewById<View>(R.id.view_expand).setOnClickListener {
            val event = EventsCardDialogs.OnShowFullYellowDialog()
            event.term = currentData
            event.position = position
            EventBus.getDefault().post(event)
        }
        setNewData(requireArguments().getString("tvTerm"))
    }

    fun setNewData(term: String?) {
        currentData = term
        // Before the view exists, the term is only stored. onViewCreated later overwrites it with
        // the tvTerm argument.
        val view = view ?: return
        view.findViewById<TextView>(R.id.term).text = term
        Realm.getDefaultInstance().use { realm ->
            val card = RealmUtils.fetchCard(realm, term?.lowercase(Locale.getDefault()), RealmUtils.fetchLanguage(realm))
            // With no card the hint text becomes null. A hint with null text adds an empty piece,
            // so hints "a", null, "b" show as "a, , b".
            view.findViewById<TextView>(R.id.hint).text = card?.hints?.joinToString(", ") { it.text ?: "" }
            // With no card the status view keeps whatever it showed before.
            if (card != null) statusView?.updateStatus(card.status, card.extendedStatus)
        }
    }

    private fun changeStatus(status: Int) {
        // While no term is set, a status change is ignored.
        StatusChangeListener.change(currentData ?: return, status, statusView)
    }
}
