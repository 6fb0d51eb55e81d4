/*
 * Runs one download per startDownload call: a main-thread post disables the button and announces
 * the start, a worker thread copies the response body into a file, and one more main-thread post
 * re-enables the button and picks onDownloadCompeleted or onFailed by whether a file came back.
 */
package com.dorvaren.utils

import android.app.Activity
import android.net.Uri
import android.widget.ImageButton
import okhttp3.Request
import java.io.File
import java.io.IOException
import kotlin.concurrent.thread

/**
 * Downloads url into the app's external "videos" folder (covered by the FileProvider paths) on a
 * background thread. The listener is called on the main thread; the button is disabled meanwhile.
 */
class DownloadTask(private val activity: Activity, private val imgDownload: ImageButton, private val url: String) {

    /**
     * Optional; without it the download still runs and only the button reacts.
     */
    private var mEventListener: EventListener? = null

    fun setEventListener(eventListener: EventListener) {
        mEventListener = eventListener
    }

    fun startDownload() {
        activity.runOnUiThread {
            imgDownload.isEnabled = false
            mEventListener?.onDownloadStart()
        }
        thread {
            val file = try {
                val dir = File(activity.getExternalFilesDir(null), "videos")
                dir.mkdirs()
                // A URL with no path segment makes the !! throw, which ends in onFailed; a file of
                // the same name is overwritten.
                val out = File(dir, Uri.parse(url).lastPathSegment!!)
                RetrofitHttpRequest.client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    if (!response.isSuccessful)
                        // Thrown before the output file is opened, so a failed status opens no
                        // file.
                        throw IOException("HTTP " + response.code())
                    response.body()!!.byteStream().use { input -> out.outputStream().use { input.copyTo(it) } }
                }
                out
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            activity.runOnUiThread {
                imgDownload.isEnabled = true
                if (file != null)
                    mEventListener?.onDownloadCompeleted(file)
                else
                    mEventListener?.onFailed()
            }
        }
    }

    interface EventListener {
        fun onDownloadStart()
        fun onDownloadCompeleted(file: File)
        fun onFailed()
    }
}
