package com.dorvaren.utils

object Constant {
    /** Local broadcast action that finishes every open BaseActivity. */
    const val FINISH_ACTIVITY = "com.dorvaren.FINISH_ACTIVITY"
    /** Preference key of the launch counter. */
    const val ENTER_TIME = "enter_time"
    /** Request code of the Wi-Fi settings screen opened from the splash. */
    const val REQ_CODE_SETTING = 1001
}
