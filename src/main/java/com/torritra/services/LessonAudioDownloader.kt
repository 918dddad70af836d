package com.torritra.services

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.torritra.commons.controllers.PlayerContentController
import com.torritra.commons.network.RestClient
import com.torritra.util.GlobalSettings
import com.torritra.util.TorriTraUtils
import okhttp3.Request
import timber.log.Timber
import java.io.File
import java.io.IOException
import kotlin.concurrent.thread

/**
 * Brings a lesson's audio (the item's `audio` URL) to filesDir/<lessonId>.mp3, where
 * PlayerController and the reader's sentence player read it (LessonContentModel.isDownloaded).
 * Fetched off the main thread with the app's HTTP client and written beside the target, then
 * renamed, so a broken download leaves no file; [done] runs on the main thread either way. On
 * mobile data nothing is fetched unless the settings allow it (GlobalSettings.DOWNLOAD_MOBILE).
 */
object LessonAudioDownloader {
    fun download(context: Context, item: PlayerContentController.PlayerContentItem, done: () -> Unit) {
        val target = File(context.filesDir, "${item.lessonId}.mp3")
        val main = Handler(Looper.getMainLooper())
        // Only a known mobile connection blocks the fetch. With no connection at all the fetch is
        // tried, fails with IOException and is logged. Either way [done] is posted.
        if (TorriTraUtils.hasConnection(context) && TorriTraUtils.isMobileConnection(context) && !GlobalSettings.isMobileDownloadActive) {
            main.post(done)
            return
        }
        thread(name = "lesson-audio-${item.lessonId}") {
            try {
                // OkHttp's url() throws IllegalArgumentException for a string that is not an http
                // or https URL; that exception is caught below.
                val request = Request.Builder().url(item.audio!!).build()
                // The response is closed by use, whether or not it succeeded.
                RestClient.getInstance().retrofit.callFactory().newCall(request).execute().use { response ->
                    if (response.isSuccessful) {
                        // The partial file sits in the same directory, so the rename only moves it
                        // to the final name.
                        val part = File(target.path + ".part")
                        part.outputStream().use { response.body!!.byteStream().copyTo(it) }
                        part.renameTo(target)
                    } else Timber.w("Lesson %s audio: HTTP %s", item.lessonId, response.code)
                }
            } catch (e: IOException) {
                Timber.w(e, "Lesson %s audio could not be downloaded", item.lessonId)
            } catch (e: IllegalArgumentException) {
                Timber.w(e, "Lesson %s audio has no valid URL", item.lessonId)
            }
            // Reached after success and after either caught failure, so the caller is always
            // notified in those cases.
            main.post(done)
        }
    }
}
