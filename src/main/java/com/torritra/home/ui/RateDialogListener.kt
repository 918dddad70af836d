package com.torritra.home.ui

import android.content.DialogInterface
import com.torritra.util.GlobalSettings
import hotchemi.android.rate.OnClickButtonListener

object RateDialogListener : OnClickButtonListener {
    override fun onClickButton(which: Int) {
        // Both the positive and the negative button stop future rate prompts. Other buttons leave
        // the setting unchanged.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            GlobalSettings.setShouldShowRate(false)
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            GlobalSettings.setShouldShowRate(false)
        }
    }
}
