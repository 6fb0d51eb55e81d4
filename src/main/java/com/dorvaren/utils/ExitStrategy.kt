package com.dorvaren.utils

import android.os.SystemClock

/**
 * Back-press-twice-to-exit: startExitDelay opens a window of ms during which canExit is true.
 */
object ExitStrategy {
    private var exitUntil = 0L

    fun canExit(): Boolean = SystemClock.uptimeMillis() < exitUntil

    fun startExitDelay(ms: Long) {
        exitUntil = SystemClock.uptimeMillis() + ms
    }
}
