/*
 * A stat row with a title, an actual and a target total, and a bar whose secondary progress shows
 * the actual as a percentage of the target. The XML attributes lgs_with_add and lgs_stat_title
 * decide whether the add icon is shown and clickable, and which title appears first. Clicks on the
 * icon go to a LanguageStatAddClickListener that holds this view. The listener and position stored
 * by setAddClickListener are kept on the view. Each setter writes the texts and the bar, then
 * calls invalidate.
 */
package com.torritra.home.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import app.home.ui.common.views.LanguageStatAddClickListener
import com.torritra.R
import com.torritra.commons.ui.views.LessonProgressBar
import java.util.Locale

/**
 * Both constructors inflate the layout and bind the views; built in code (one argument) it has no
 * title and no add button until set.
 */
class LanguageStatView : RelativeLayout {

    lateinit var tvTypeTitle: TextView
    lateinit var tvTotalDuration: TextView
    lateinit var tvTotal: TextView
    lateinit var progressBar: LessonProgressBar
    lateinit var viewAdd: View
    var statTitle: String? = null
    var addClickListener: OnAddClickListener? = null
    var addClickPosition: Int = 0
    var withAdd: Boolean = false

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_language_stat, this)

        // All values are read before recycle, because the TypedArray must not be used afterwards.
        // With null attrs, the defaults apply.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.LanguageStatView)
        withAdd = typedArray.getBoolean(R.styleable.LanguageStatView_lgs_with_add, false)
        statTitle = typedArray.getString(R.styleable.LanguageStatView_lgs_stat_title)
        typedArray.recycle()

        viewAdd = findViewById(R.id.iv_add)
        tvTotal = findViewById(R.id.tv_total)
        progressBar = findViewById(R.id.progress_stat)
        tvTotalDuration = findViewById(R.id.tv_duration_total)
        tvTypeTitle = findViewById(R.id.tv_type)

        // INVISIBLE keeps the icon's space in the layout, while hidePlusButton uses GONE, which
        // removes it.
        viewAdd.visibility = if (!withAdd) View.INVISIBLE else View.VISIBLE
        if (withAdd) {
            viewAdd.setOnClickListener(LanguageStatAddClickListener(this))
        }

        tvTypeTitle.text = statTitle
    }

    fun setTitle(title: String) {
        statTitle = title
        tvTypeTitle.text = title
    }

    fun hidePlusButton() {
        viewAdd.visibility = View.GONE
    }

    fun setDurations(actual: Double, target: Double) {
        // Formatting uses the default locale, so 1.5 becomes "1.50", or "1,50" in locales that use
        // a comma.
        tvTotalDuration.text = String.format(Locale.getDefault(), "%.2f", target)
        tvTotal.text = String.format(Locale.getDefault(), "%.2f", actual)
        // Actual 1.5 over target 2.0 gives 75. A target of 0 yields Infinity, which converts to
        // Int.MAX_VALUE, or NaN if actual is also 0, which converts to 0.
        progressBar.secondaryProgress = ((actual  / target) * 100).toInt()
        invalidate()
    }

    fun setCounts(actual: Int, target: Int) {
        tvTotalDuration.text = String.format(Locale.getDefault(), "%d", target)
        tvTotal.text = String.format(Locale.getDefault(), "%d", actual)
        // toFloat avoids integer division: actual 3 over target 4 would give 0 as Ints, but gives
        // 0.75, shown as 75, as floats.
        progressBar.secondaryProgress = ((actual.toFloat() / target) * 100).toInt()
        invalidate()
    }

    /**
     * The caller supplies the percentage, which is set on the bar unchanged.
     */
    fun setTexts(actual: String, target: String, progress: Int) {
        tvTotalDuration.text = target
        tvTotal.text = actual
        progressBar.secondaryProgress = progress
        invalidate()
    }

    /**
     * Only stores the values. The icon's click handler was attached in the constructor, and only
     * if withAdd was true.
     */
    fun setAddClickListener(listener: OnAddClickListener, addClickPosition: Int) {
        this.addClickListener = listener
        this.addClickPosition = addClickPosition
    }

    interface OnAddClickListener {
        fun onAddClicked(position: Int)
    }
}
