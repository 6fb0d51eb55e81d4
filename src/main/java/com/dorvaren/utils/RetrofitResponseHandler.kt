package com.dorvaren.utils

import android.app.Activity
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import java.io.IOException

/**
 * Retrofit callback for the screens. onStart runs when the handler is created; then onSuccess with
 * the body text or onFailure, and onFinish after every outcome, all on the main thread (the
 * Retrofit from RetrofitHttpRequest delivers there).
 */
abstract class RetrofitResponseHandler(context: Activity) : Callback<ResponseBody> {

    init {
        context.runOnUiThread { onStart() }
    }

    abstract fun onStart()
    abstract fun onSuccess(content: String)
    abstract fun onFailure(e: Throwable, content: String)
    abstract fun onFinish()

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        try {
            if (response.isSuccessful) {
                onSuccess(text(response.body()))
            } else {
                onFailure(HttpException(response), text(response.errorBody()))
            }
        } finally {
            onFinish()
        }
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        try {
            onFailure(t, t.message ?: "")
        } finally {
            onFinish()
        }
    }

    // Retrofit has already buffered these bodies, so reading them here does no network I/O.
    private fun text(body: ResponseBody?): String = try {
        body?.string() ?: ""
    } catch (e: IOException) {
        ""
    }
}
