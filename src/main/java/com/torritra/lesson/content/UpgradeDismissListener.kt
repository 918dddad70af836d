package com.torritra.lesson.content

import android.content.DialogInterface

/**
 * Stateless singleton, so one instance can serve every upgrade dialog.
 */
object UpgradeDismissListener : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        // Nothing to do on dismiss
    }
}
