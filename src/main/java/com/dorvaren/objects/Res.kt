package com.dorvaren.objects

/**
 * Gson model of the plain {status, msg} answer to the form posts.
 */
class Res {
    var status: Int = 0
    var msg: String = ""
}
