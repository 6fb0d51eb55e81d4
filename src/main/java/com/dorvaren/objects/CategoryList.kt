package com.dorvaren.objects

/**
 * Gson model of the category response; field names are the JSON keys.
 */
class CategoryList {
    var status: Int = 0
    var data: Data? = null

    class Data {
        var data: List<Datum> = ArrayList()
    }

    class Datum {
        var id: String = ""
        var name: String = ""
        var image: String? = null
    }
}
