/*
 * Shows a two-button rating prompt. The positive button opens this app's store listing, and the
 * negative button opens a second dialog asking for feedback by email.
 */
package com.torritra.util

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri

object RateUtil {

    fun show(context: Context?) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle("Rate Us")
        builder.setMessage("Do you love Vocabrio?")
        builder.setPositiveButton("I love it!", object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                // The listing is addressed by the package name, first through the market: scheme.
                // If no activity handles that, the same listing opens as a web URL. The context
                // must be non-null by the time a button is tapped.
                val uri = Uri.parse("market://details?id=" + context!!.packageName)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                // These flags keep the store screen out of this app's back stack and let it open
                // as a separate document and task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
                try {
                    context.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    context.startActivity(Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + context.packageName)))
                }

            }
        })

        builder.setNegativeButton("No...", object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                val builder2 = AlertDialog.Builder(context)
                builder2.setTitle("Rate Us")
                builder2.setMessage("We appreciate all feedback. Please send us an email to support@vocabrio.example and let us know what we can do better!")
                builder2.show()
            }
        })

        builder.show()
    }
}
