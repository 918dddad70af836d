/*
 * Renders one inflated row per HintModel, each showing the hint's locale image and its text, and
 * replaces any rows drawn earlier.
 */
package com.torritra.commons.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import com.torritra.R
import com.torritra.commons.persistent.model.HintModel
import com.torritra.util.ViewsUtils

import de.hdodenhof.circleimageview.CircleImageView

class VocabularyHintsView : LinearLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun drawHints(hintModels: List<HintModel>) {
        // Removing the old rows first means repeated calls do not pile up rows. An empty list
        // leaves the view blank.
        removeAllViews()
        for (hint in hintModels) {
            // With attachToRoot set to false the row itself is returned, so its children can be
            // looked up. It takes layout params from this parent and is added explicitly by
            // addView below.
            val view = LayoutInflater.from(context).inflate(R.layout.view_vocabulary_hint, this, false)
            val localeIv = view.findViewById<CircleImageView>(R.id.iv_locale)
            ViewsUtils.setLocaleImage(localeIv, hint.locale)
            val hintTv = view.findViewById<TextView>(R.id.tv_hint)
            hintTv.text = hint.text
            addView(view)
        }
        requestLayout()
    }
}
