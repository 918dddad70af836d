/*
 * A shared dialog click listener that turns off the beta language warning, whichever button was
 * pressed.
 */
package com.torritra.home.ui

import android.content.DialogInterface
import com.torritra.util.GlobalSettings

object BetaWarningClickListener : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        GlobalSettings.setBetaLanguageWarning(false)
    }

}
