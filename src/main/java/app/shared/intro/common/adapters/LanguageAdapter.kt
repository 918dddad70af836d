/*
 * Shows a fixed, ordered list of languages as rows and passes the tapped item to the listener.
 * Beta entries get a formatted label.
 */
package app.shared.intro.common.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torritra.R
import com.torritra.commons.interfaces.BaseItemClickListener

/**
 * The languages a multi-language build offers to learn, one row each; a tap goes to
 * itemClickListener.
 */
class LanguageAdapter : RecyclerView.Adapter<LanguageAdapter.ViewHolder>() {

    /**
     * languageCode is nullable, although every entry in the list below has one.
     */
    data class Item(val languageCode: String?, val title: String, val isBeta: Boolean)

    companion object {
        /**
         * Row order follows this list, because position indexes it directly and getItemCount
         * returns its size.
         */
        private val languages = listOf(
            Item("es", "Spanish", false),
            Item("fr", "French", false),
            Item("de", "German", false),
            Item("it", "Italian", false),
            Item("pt", "Portuguese", false),
            Item("ja", "Japanese", true),
            Item("ko", "Korean", true)
        )
    }

    var itemClickListener: BaseItemClickListener<Item>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_intro_option, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = languages[position]
        // Beta entries show their title through the intro_language_beta format string, with the
        // title as its argument; other entries show the bare title.
        holder.title.text = when (item.isBeta) {
            true -> holder.itemView.context.getString(R.string.intro_language_beta, item.title)
            false -> item.title
        }
        // The item passed on keeps its isBeta flag, so the listener can tell a beta pick from a
        // regular one.
        holder.itemView.setOnClickListener { itemClickListener?.onItemClick(item) }
    }

    override fun getItemCount(): Int = languages.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.tv_title)!!
    }
}
