package com.torritra.commons.ui.fragments

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.torritra.lesson.ui.views.HintEditTextView

/** "Done" on a hint being edited drops its focus, which saves it (the row's focus listener). */
class HintEditorActionListener(private val hintView: HintEditTextView) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Enter from a keyboard counts as Done too; other actions are left to the view.
        if (actionId != EditorInfo.IME_ACTION_DONE && event?.keyCode != KeyEvent.KEYCODE_ENTER) return false
        hintView.clearFocus()
        return true
    }
}
