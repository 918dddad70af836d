/*
 * Builds one row per daily-goal option from two parallel resource arrays and passes the tapped
 * option to the listener.
 */
package app.shared.intro.common.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torritra.R
import com.torritra.commons.interfaces.BaseItemClickListener

/**
 * The daily goals (cards a day), from the resource arrays intro_goal_titles / intro_goal_values
 * (matched by index); a tap goes to itemClickListener.
 */
class DailyGoalAdapter(context: Context) : RecyclerView.Adapter<DailyGoalAdapter.ViewHolder>() {

    class Item(val title: String, val goal: Int?)

    /**
     * The titles set the number of items. A title with no value at its index gets a null goal
     * through getOrNull instead of throwing: with 4 titles and 3 values, the last item's goal is
     * null. Extra values past the last title are ignored.
     */
    private val items: List<Item> = context.resources.let { res ->
        val values = res.getIntArray(R.array.intro_goal_values)
        res.getStringArray(R.array.intro_goal_titles).mapIndexed { i, title -> Item(title, values.getOrNull(i)) }
    }

    var itemClickListener: BaseItemClickListener<Item>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_intro_option, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.title.text = item.title
        // The listener is read at tap time, so one set after binding still receives clicks. While
        // it is null, taps do nothing.
        holder.itemView.setOnClickListener { itemClickListener?.onItemClick(item) }
    }

    override fun getItemCount(): Int = items.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.tv_title)!!
    }
}
