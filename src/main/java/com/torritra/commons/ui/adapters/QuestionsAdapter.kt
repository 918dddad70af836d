/*
 * Feeds an expandable list of questions from a header list shared with the caller. setQuestions
 * stores its items in the first header as given, with no filtering, unlike the examples. Group
 * rows show the child count, and each child row formats a question's title and answer count into
 * one string. Rows reuse convertView and the platform's single-TextView layouts.
 */
package com.torritra.commons.ui.adapters

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.TextView
import com.torritra.R
import com.torritra.lesson.content.helpers.QuestionModel

/** The yellow dialog's questions: one group ("Questions (n)"), each child a title and its answers. */
class QuestionsAdapter(
    private val activity: Activity,
    private val headers: MutableList<QuestionHeaderItem?>
) : BaseExpandableListAdapter() {

    class QuestionHeaderItem {
        var questionItems: List<QuestionItem?>? = null
    }

    class QuestionItem(val question: QuestionModel)

    fun setQuestions(items: List<QuestionItem>) {
        /**
         * Requires headers to hold at least one entry; if headers[0] is null, the items are not
         * kept, yet the list still redraws.
         */
        headers[0]?.questionItems = items
        notifyDataSetChanged()
    }

    override fun getGroupCount(): Int = headers.size
    /**
     * A missing header or missing list gives 0, and that 0 is also what getGroupView prints.
     */
    override fun getChildrenCount(groupPosition: Int): Int = headers[groupPosition]?.questionItems?.size ?: 0
    override fun getGroup(groupPosition: Int): Any? = headers[groupPosition]
    override fun getChild(groupPosition: Int, childPosition: Int): Any? = headers[groupPosition]?.questionItems?.get(childPosition)
    override fun getGroupId(groupPosition: Int): Long = groupPosition.toLong()
    override fun getChildId(groupPosition: Int, childPosition: Int): Long = childPosition.toLong()
    override fun hasStableIds(): Boolean = false
    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean = false

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: activity.layoutInflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false)
        (view as TextView).text = activity.getString(R.string.card_questions, getChildrenCount(groupPosition))
        return view
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: activity.layoutInflater.inflate(android.R.layout.simple_list_item_1, parent, false)
        // A null item or question falls back to an empty title and 0 answers, so a row is still
        // drawn rather than the call failing.
        val question = headers[groupPosition]?.questionItems?.get(childPosition)?.question
        (view as TextView).text = activity.getString(R.string.card_question_answers, question?.title ?: "", question?.answers ?: 0)
        return view
    }
}
