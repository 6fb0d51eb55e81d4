package com.dorvaren.utils

/** State shared across screens for the life of the process. */
object SharedModel {
    /** Openings of VideoPlayActivity since the last interstitial load. */
    var watchedTime = 0
}
