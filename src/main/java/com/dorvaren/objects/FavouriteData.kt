package com.dorvaren.objects

/**
 * Gson model of the liked-videos response; field names are the JSON keys.
 */
class FavouriteData {
    var status: Int = 0
    var data: Data? = null

    class Data {
        var data: List<Datum> = ArrayList()
    }

    class Datum {
        var getVideo: List<GetVideo> = ArrayList()
    }

    class GetVideo {
        var id: String = ""
        var title: String = ""
        var video: String = ""
        var image: String = ""
    }
}
