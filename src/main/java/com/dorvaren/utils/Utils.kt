/*
 * Groups helpers over Android services: network state, the ANDROID_ID, a private preferences file
 * holding ints and the login flag, the image-loader singleton, row animation, and permission and
 * e-mail checks. Whatever persists lives in that file or in the loader singleton, not in this
 * object.
 */
package com.dorvaren.utils

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.provider.Settings
import android.support.v4.content.ContextCompat
import android.util.Base64
import android.util.Patterns
import android.view.animation.AlphaAnimation
import android.view.animation.LayoutAnimationController
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import java.security.MessageDigest

object Utils {
    /**
     * BaseActivityTest writes this file name and the login key directly, so renaming either breaks
     * that test.
     */
    private const val PREFS_NAME = "dorvaren_prefs"
    private const val KEY_LOGIN = "login"

    fun nullSafe(value: String?): String = value ?: ""

    /**
     * The one universal-image-loader instance, configured on first use with an in-memory cache.
     */
    fun initImageLoader(ctx: Context): ImageLoader? {
        val imageLoader = ImageLoader.getInstance()
        // Only the first call configures; later calls, even with another context, return the same
        // loader unchanged.
        if (!imageLoader.isInited) {
            val options = DisplayImageOptions.Builder().cacheInMemory(true).build()
            imageLoader.init(ImageLoaderConfiguration.Builder(ctx.applicationContext)
                    .defaultDisplayImageOptions(options)
                    .build())
        }
        return imageLoader
    }

    fun isInternetConnected(ctx: Context): Boolean {
        val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // False both when no network is active and when one exists but is not connected.
        return cm.activeNetworkInfo?.isConnected == true
    }

    /**
     * The ANDROID_ID, the same value VideoPlayActivity sends as device_id when liking a video.
     */
    fun getDeviceId(ctx: Context): String =
            nullSafe(Settings.Secure.getString(ctx.contentResolver, Settings.Secure.ANDROID_ID))

    private fun prefs(ctx: Context): SharedPreferences =
            ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun getPref(ctx: Context, key: String, defValue: Int): Int = prefs(ctx).getInt(key, defValue)

    fun setPref(ctx: Context, key: String, value: Int) {
        prefs(ctx).edit().putInt(key, value).apply()
    }

    /**
     * Any stored string counts as logged in; its content is not read.
     */
    fun isUserLoggedIn(ctx: Context): Boolean = prefs(ctx).getString(KEY_LOGIN, null) != null

    /**
     * Removes only the login key; other keys in the file stay.
     */
    fun clearLoginCredetials(ctx: Context) {
        prefs(ctx).edit().remove(KEY_LOGIN).apply()
    }

    fun getNormal(ctx: Context): Typeface = Typeface.create("sans-serif", Typeface.NORMAL)

    /** Fades each child of a list in, one shortly after the other. */
    fun getRowFadeSpeedAnimation(ctx: Context): LayoutAnimationController {
        val fadeIn = AlphaAnimation(0f, 1f)
        fadeIn.duration = 300
        // A delay of 0.2 starts each row 0.2 × 300 = 60 ms after the one before it.
        return LayoutAnimationController(fadeIn, 0.2f)
    }

    /** Logs the Base64 SHA-1 hash of each signing certificate (the key hash ad/login SDKs ask for). */
    fun getHashKey(ctx: Context) {
        try {
            val info = ctx.packageManager.getPackageInfo(ctx.packageName, PackageManager.GET_SIGNATURES)
            info.signatures?.forEach { signature ->
                val md = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                Debug.e("KeyHash", Base64.encodeToString(md.digest(), Base64.NO_WRAP))
            }
        } catch (e: Exception) {
            // Errors are only printed; the caller gets nothing back either way.
            e.printStackTrace()
        }
    }

    /**
     * all is true for an empty list, so passing no permissions returns true.
     */
    fun hasPermissions(ctx: Context, vararg permissions: String): Boolean =
            permissions.all { ContextCompat.checkSelfPermission(ctx, it) == PackageManager.PERMISSION_GRANTED }

    fun validateEmail(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()
}
