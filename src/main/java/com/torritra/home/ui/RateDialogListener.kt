package com.torritra.home.ui

import com.torritra.util.GlobalSettings
import hotchemi.android.rate.OnClickButtonListener

object RateDialogListener : OnClickButtonListener {
    override fun onClickButton(i: Int) {
        // Both button codes -1 and -2 stop future rate prompts. Other codes leave the setting
        // unchanged.
        if (i == -1) {
            GlobalSettings.setShouldShowRate(false)
        } else if (i == -2) {
            GlobalSettings.setShouldShowRate(false)
        }
    }
}
