package com.dorvaren.utils

import android.app.Activity
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitHttpRequest {
    const val DEFAULT_BASE_URL = "https://www.videostatus.example/video-status/api/"

    /** The one HTTP client of the app, shared by Retrofit, HttpClient and DownloadTask. */
    val client = OkHttpClient()

    /**
     * The API's address: the only place the "dorvaren.api.url" setting is read.
     */
    fun baseUrl(): String = System.getProperty("dorvaren.api.url", DEFAULT_BASE_URL)

    /**
     * Callbacks are posted to the main thread explicitly: Retrofit only does so by itself on a
     * Dalvik VM, not on the JVM the tests run on.
     */
    fun newRequestRetrofit(activity: Activity): Retrofit = Retrofit.Builder()
            .baseUrl(baseUrl())
            .client(client)
            .callbackExecutor { activity.runOnUiThread(it) }
            .addConverterFactory(GsonConverterFactory.create())
            .build()
}
