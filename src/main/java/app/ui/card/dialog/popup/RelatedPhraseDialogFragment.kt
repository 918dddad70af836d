/*
 * Parses the related phrases from JSON in the arguments and adds one two-line row per phrase: the
 * term first, then its hints joined with commas. A tapped row posts an event to show that phrase's
 * dialog, passing the position from the arguments.
 */
package app.ui.card.dialog.popup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torritra.R
import com.torritra.commons.events.EventsCardDialogs
import com.torritra.commons.persistent.model.RelatedPhrase
import org.greenrobot.eventbus.EventBus

/**
 * Lists the phrases found around a tapped word (arguments relatedPhrases as JSON, position); one
 * picked opens the phrase's small blue popup to make its card.
 */
class RelatedPhraseDialogFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_lesson_dialog_related_phrases, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val position = requireArguments().getInt("position")
        // A missing relatedPhrases argument, or JSON null, parses to null. That becomes an empty
        // list, so no rows are shown.
        val phrases: List<RelatedPhrase> = Gson().fromJson(requireArguments().getString("relatedPhrases"),
            object : TypeToken<List<RelatedPhrase>>() {}.type) ?: emptyList()
        val list = view.findViewById<LinearLayout>(R.id.phrases_view)
        for (phrase in phrases) {
            // The platform two-line layout is used: text1 holds the term and text2 holds the
            // hints.
            val row = layoutInflater.inflate(android.R.layout.simple_list_item_2, list, false)
            row.findViewById<TextView>(android.R.id.text1).text = phrase.term
            row.findViewById<TextView>(android.R.id.text2).text = phrase.hints?.joinToString(", ") { it.text ?: "" }
            row.setOnClickListener {
                val event = EventsCardDialogs.ShowPhraseDialog()
                // The normalized term is sent when present; otherwise the term as displayed is
                // sent.
                event.term = phrase.normalizedTerm ?: phrase.term
                event.position = position
                EventBus.getDefault().post(event)
            }
            list.addView(row)
        }
    }
}
