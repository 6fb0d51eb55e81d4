package com.dorvaren

import android.os.Looper
import android.provider.Settings
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import stubapi.StubApiServer

/**
 * The host's part, as Android and the device would do it: the stub API server on 127.0.0.1 with the
 * app's setting pointed at it, this device's id, media the player can open, and a main looper that is
 * turned until the app's background requests have come back.
 */
object Host {
    const val DEVICE = "robolectric-device"

    fun start(): StubApiServer {
        val server = StubApiServer.start()
        System.setProperty("dorvaren.api.url", server.baseUrl())
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, DEVICE)
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 100) }
        return server
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (true) {
            idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }
}
