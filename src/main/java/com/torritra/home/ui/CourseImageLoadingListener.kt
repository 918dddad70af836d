/*
 * Handles the course image load that CourseActivity.updateCollectionInfo starts. A failed load is
 * tried again once with a fixed fallback image and the same display options. A finished load tints
 * the course header with a color taken from the bitmap. Both paths read the activity's courseImage
 * and courseBackgroundView, so those views must be bound before a load ends.
 */
package com.torritra.home.ui

import android.graphics.Bitmap
import android.view.View
import androidx.palette.graphics.Palette
import com.torritra.R
import com.torritra.util.ViewsUtils
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener

class CourseImageLoadingListener(val options: DisplayImageOptions, val activity: CourseActivity) : ImageLoadingListener {

    override fun onLoadingStarted(imageUri: String?, view: View?) {
    }

    override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {
        // The fallback failing too ends here rather than asking for itself again.
        if (imageUri == FALLBACK_IMAGE) return
        ImageLoader.getInstance().displayImage(FALLBACK_IMAGE, activity.courseImage!!, options)
    }

    override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
        activity.let { act ->
            // Tint the course header with the image's vibrant color, or the card background color
            if (loadedImage == null) return
            // Palette analyses the whole bitmap synchronously on the calling thread; vibrantSwatch
            // is null when no vibrant color is found.
            val palette = Palette.from(loadedImage).generate()
            val vibrantSwatch = palette.vibrantSwatch
            val fallbackColor = ViewsUtils.getColorFromAttr(act, R.attr.backgroundCardColor)
            val vibrantColor = vibrantSwatch?.rgb ?: fallbackColor
            act.courseBackgroundView!!.setBackgroundColor(vibrantColor)
        }
    }

    override fun onLoadingCancelled(imageUri: String?, view: View?) {
    }

    companion object {
        /**
         * Loaded in place of the course image when that load fails.
         */
        private const val FALLBACK_IMAGE = "https://www.learning-platform.example/static/images/default-content.gif"
    }
}
