package com.dorvaren.utils

import android.app.Activity
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * okhttp callback for the form posts. The body is read on okhttp's thread; onSuccess or onFailure,
 * then onFinish after every outcome, run on the main thread.
 */
abstract class AsyncResponseHandlerOk(private val context: Activity) : Callback {

    abstract fun onSuccess(response: String?)
    abstract fun onFailure(e: Throwable, content: String)
    abstract fun onFinish()

    override fun onResponse(call: Call, response: Response) {
        val text = try {
            response.body()?.string() ?: ""
        } catch (e: IOException) {
            onFailure(call, e)
            return
        }
        context.runOnUiThread {
            try {
                if (response.isSuccessful) {
                    onSuccess(text)
                } else {
                    onFailure(IOException("HTTP " + response.code()), text)
                }
            } finally {
                onFinish()
            }
        }
    }

    override fun onFailure(call: Call, e: IOException) {
        context.runOnUiThread {
            try {
                onFailure(e, e.message ?: "")
            } finally {
                onFinish()
            }
        }
    }
}
