/*
 * Plain EditText that can carry a nullable HintModel for whatever code reads or assigns it.
 */
package com.torritra.lesson.ui.views

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatEditText

import com.torritra.commons.persistent.model.HintModel

class HintEditTextView(context: Context, attrs: AttributeSet) : AppCompatEditText(context, attrs) {
    var hintModel: HintModel? = null
}
