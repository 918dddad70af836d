/*
 * Feeds an expandable list whose header list is passed in and shared with the caller. setExamples
 * fills only the first header's children, dropping the card's own sentence. Group rows show the
 * child count through a formatted string, and child rows show each example's fragment text. Both
 * kinds of row reuse convertView and the platform's single-TextView layouts.
 */
package com.torritra.commons.ui.adapters

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.TextView
import com.torritra.R
import com.torritra.lesson.content.helpers.ExampleModel

/**
 * The yellow dialog's examples: one group ("Examples (n)") whose children are the sentences of
 * lessons that use the term; the card's own sentence (cardFragment) is not repeated.
 */
class ExamplesAdapter(
    private val activity: Activity,
    private val headers: MutableList<ExampleHeaderItem?>,
    private val cardFragment: String
) : BaseExpandableListAdapter() {

    class ExampleHeaderItem {
        var exampleItems: List<ExampleItem?>? = null
    }

    class ExampleItem(val example: ExampleModel)

    fun setExamples(items: List<ExampleItem>) {
        headers[0]?.exampleItems = items.filter { it.example.fragment != cardFragment }
        notifyDataSetChanged()
    }

    override fun getGroupCount(): Int = headers.size
    /**
     * A null header or a null list counts as 0 children, so the group still shows with a count of
     * 0.
     */
    override fun getChildrenCount(groupPosition: Int): Int = headers[groupPosition]?.exampleItems?.size ?: 0
    override fun getGroup(groupPosition: Int): Any? = headers[groupPosition]
    override fun getChild(groupPosition: Int, childPosition: Int): Any? = headers[groupPosition]?.exampleItems?.get(childPosition)
    override fun getGroupId(groupPosition: Int): Long = groupPosition.toLong()
    override fun getChildId(groupPosition: Int, childPosition: Int): Long = childPosition.toLong()
    override fun hasStableIds(): Boolean = false
    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean = false

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        // The cast on the next line holds because both platform layouts used here have a TextView
        // as their root.
        val view = convertView ?: activity.layoutInflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false)
        (view as TextView).text = activity.getString(R.string.card_examples, getChildrenCount(groupPosition))
        return view
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: activity.layoutInflater.inflate(android.R.layout.simple_list_item_1, parent, false)
        (view as TextView).text = headers[groupPosition]?.exampleItems?.get(childPosition)?.example?.fragment
        return view
    }
}
