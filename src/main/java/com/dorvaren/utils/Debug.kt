/*
 * Sends debug messages to Logcat at error level, under a tag.
 */
package com.dorvaren.utils

import android.util.Log

object Debug {
    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
