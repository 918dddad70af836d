/*
 * Binds challenges to list_item_challenge rows: the title, a details line, and a joined marker
 * shown only for joined challenges. The details line joins the participant count with the time
 * left, or with the ended text. setData replaces the whole list and redraws every row. Taps go to
 * itemClickListener, if one is set.
 */
package app.home.ui.challenges.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torritra.R
import com.torritra.commons.interfaces.BaseItemClickListener
import com.torritra.commons.persistent.model.ChallengeModel

/**
 * The challenges list: title, participants and time left (or that it ended), and whether the user
 * joined. A tap hands the challenge to the item click listener.
 */
class ChallengeAdapter(challenges: List<ChallengeModel>) : RecyclerView.Adapter<ChallengeAdapter.ChallengeHolder>() {

    /**
     * The adapter keeps its own copy of the list given at construction; only setData changes it
     * afterwards.
     */
    private val challenges: MutableList<ChallengeModel> = ArrayList(challenges)
    /**
     * While null, taps on rows do nothing.
     */
    var itemClickListener: BaseItemClickListener<ChallengeModel>? = null

    fun setData(items: List<ChallengeModel>) {
        challenges.clear()
        challenges.addAll(items)
        notifyDataSetChanged()
    }

    override fun getItemCount() = challenges.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ChallengeHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_challenge, parent, false))

    override fun onBindViewHolder(holder: ChallengeHolder, position: Int) {
        val challenge = challenges[position]
        val context = holder.itemView.context
        holder.title.text = challenge.title
        // An active challenge with no timeLeft shows an empty timing, because of the fallback on
        // the next line; an ended one always shows the ended text.
        val timing = if (challenge.isActive) challenge.timeLeft else context.getString(R.string.challenges_ended)
        holder.details.text = context.getString(R.string.challenges_item_details, challenge.participantsCount, timing ?: "")
        holder.joined.visibility = if (challenge.isJoined) View.VISIBLE else View.GONE
        // Set on every bind, so a recycled row reports the challenge it now shows.
        holder.itemView.setOnClickListener { itemClickListener?.onItemClick(challenge) }
    }

    class ChallengeHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tv_title)
        val details: TextView = view.findViewById(R.id.tv_details)
        val joined: TextView = view.findViewById(R.id.tv_joined)
    }
}
