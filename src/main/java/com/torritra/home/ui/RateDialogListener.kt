package com.torritra.home.ui

import com.torritra.util.GlobalSettings

object RateDialogListener : y.a.a.f {
    override fun a(i: Int) {
        // Both button codes -1 and -2 stop future rate prompts. Other codes leave the setting
        // unchanged.
        if (i == -1) {
            GlobalSettings.setShouldShowRate(false)
        } else if (i == -2) {
            GlobalSettings.setShouldShowRate(false)
        }
    }
}
