/*
 * Position 0 is always the header, so any later position p binds rankings[p - 1]. The current
 * sortBy is shared by binding and clicks: binding highlights the option whose key equals it, and a
 * click compares against it. A click never changes sortBy itself, so the highlight moves only when
 * update brings new rankings and a new sort together and rebinds every row.
 */
package app.ui.home.challenges.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torritra.R
import com.torritra.commons.persistent.model.ChallengeRankingModel
import java.util.Locale

/**
 * A challenge's leaderboard: a header row to pick what it is sorted by (coins, cards or known
 * words), then rank, name and amount of each participant. Picking another sort tells the listener,
 * which loads the rankings again and calls update.
 */
class ChallengeRankingsAdapter(
    private val context: Context,
    rankings: List<ChallengeRankingModel>,
    private var sortBy: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Receives the key of a header option that differs from the current sort.
     */
    fun interface OnSelectedTypeListener {
        fun onSelectedType(sortBy: String)
    }

    /**
     * A private copy, so later changes to the caller's list stay hidden until update.
     */
    private val rankings: MutableList<ChallengeRankingModel> = ArrayList(rankings)
    private var onSelectedTypeListener: OnSelectedTypeListener? = null

    fun setOnSelectedTypeListener(listener: OnSelectedTypeListener) {
        onSelectedTypeListener = listener
    }

    /**
     * Replaces the rows and the sort in one step; notifyDataSetChanged also rebinds the header,
     * which moves its highlight.
     */
    fun update(newRankings: List<ChallengeRankingModel>, newSortBy: String) {
        rankings.clear()
        rankings.addAll(newRankings)
        sortBy = newSortBy
        notifyDataSetChanged()
    }

    /**
     * One extra item for the header, so an empty ranking list still shows the header; three
     * rankings give four items.
     */
    override fun getItemCount() = rankings.size + 1

    override fun getItemViewType(position: Int) = if (position == 0) TYPE_HEADER else TYPE_RANKING

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        return if (viewType == TYPE_HEADER) {
            HeaderHolder(inflater.inflate(R.layout.list_item_ranking_header, parent, false))
        } else {
            RankingHolder(inflater.inflate(R.layout.list_item_ranking, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderHolder) {
            holder.options.forEach { (key, view) ->
                view.isSelected = key == sortBy
                // sortBy is read when the option is clicked, not when it is bound; a click on the
                // selected option, or with no listener set, does nothing.
                view.setOnClickListener {
                    if (key != sortBy) onSelectedTypeListener?.onSelectedType(key)
                }
            }
        } else if (holder is RankingHolder) {
            // Position 1 is the first ranking, at index 0.
            val ranking = rankings[position - 1]
            // Formatted with the device locale, so the digits follow its number style.
            holder.rank.text = String.format(Locale.getDefault(), "%d", ranking.rank)
            // A ranking without a profile leaves the name empty.
            holder.name.text = ranking.profile?.username
            holder.amount.text = String.format(Locale.getDefault(), "%d", ranking.amount)
        }
    }

    class HeaderHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The keys are passed to the listener and compared with sortBy; a sortBy that matches none
         * of them highlights no option.
         */
        val options = listOf(
            "earned_coins" to view.findViewById<TextView>(R.id.tv_sort_coins),
            "lingqs" to view.findViewById<TextView>(R.id.tv_sort_lingqs),
            "known_words" to view.findViewById<TextView>(R.id.tv_sort_known_words)
        )
    }

    class RankingHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rank: TextView = view.findViewById(R.id.tv_rank)
        val name: TextView = view.findViewById(R.id.tv_name)
        val amount: TextView = view.findViewById(R.id.tv_amount)
    }

    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_RANKING = 1
    }
}
