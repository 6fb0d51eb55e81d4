package com.dorvaren.objects

/**
 * Gson model of one page of videos; field names are the JSON keys.
 */
class DataList {
    var status: Int = 0
    var data: Data? = null

    class Data {
        var data: List<Datum> = ArrayList()
        var lastPage: Int = 0
    }

    class Datum {
        var videoId: String = ""
        var title: String = ""
        var video: String = ""
        var image: String = ""
        var download: String = ""
        var share: String = ""
        var view: String = ""
        var favourite_video: Boolean = false
    }
}
