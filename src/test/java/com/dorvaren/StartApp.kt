package com.dorvaren

import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The start, not a test: Robolectric is the host that Android would be. It starts the stub API server,
 * launches SplashActivity, lets its delay pass, follows the intent it fires into MainActivity, waits
 * for the category and video requests, and prints the tabs and videos that the home screen holds.
 * Run it with the README's start command; the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val server = Host.start()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        Host.waitFor("the home screen") { main.categoryAdapter.itemCount > 0 && main.homeAdapter.data.isNotEmpty() }
        println("Tabs:")
        for (i in 0 until main.categoryAdapter.itemCount) println("  " + main.categoryAdapter.getItem(i).name)
        println("Videos:")
        for (video in main.homeAdapter.data) println("  ${video.title}  (views ${video.view}, downloads ${video.download}, shares ${video.share})")
        server.stop()
    }
}
