package app.home.ui.common

import android.content.DialogInterface

/** A dialog button that only closes the dialog. */
object DialogDismissListener : DialogInterface.OnClickListener {
    /**
     * Holds no state, so one shared object serves any dialog.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
