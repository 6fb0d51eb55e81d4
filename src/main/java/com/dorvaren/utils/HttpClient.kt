package com.dorvaren.utils

import android.app.Activity
import okhttp3.Call
import okhttp3.Request
import okhttp3.RequestBody

object HttpClient {
    /**
     * A POST of body to url, with the fixed default API prefix of url pointed at baseUrl().
     */
    fun newRequestPost(activity: Activity, body: RequestBody, url: String): Call? {
        val target = if (url.startsWith(RetrofitHttpRequest.DEFAULT_BASE_URL))
            RetrofitHttpRequest.baseUrl() + url.substring(RetrofitHttpRequest.DEFAULT_BASE_URL.length)
        else
            url
        return RetrofitHttpRequest.client.newCall(Request.Builder().url(target).post(body).build())
    }
}
