package com.dorvaren.utils

/** Keys of the JSON bodies sent to the API. */
object RequestParamsUtils {
    const val CATEGORY_ID = "category_id"
    const val DEVICE_ID = "device_id"
}
