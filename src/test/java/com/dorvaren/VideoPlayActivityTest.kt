/*
 * Tests VideoPlayActivity's player screen against the stub API: playback and view counting, like,
 * download, share, permission results, the report form and its checks, and how often the
 * interstitial appears. The extension functions at the top reach into BetterVideoPlayer. button
 * finds a control by content description, back taps the toolbar's navigation button, and media
 * reads the private MediaPlayer by reflection. open builds the activity with the extras a tap in
 * the list would pass. Host's media info gives every source a 3000 ms duration and a 100 ms
 * preparation delay, which is why tests idle 100 ms before acting. The stub server counts views,
 * downloads and shares per video and keeps likes and reports.
 */
package com.dorvaren

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.content.res.Configuration
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.support.v4.content.FileProvider
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import com.dorvaren.utils.SharedModel
import com.halilibo.bvpkotlin.BetterVideoPlayer
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import stubapi.StubApiServer
import java.io.File
import java.time.Duration

/**
 * If no view has that content description, the player is tapped to show its controls and the
 * search runs again. single() requires exactly one match.
 */
internal fun BetterVideoPlayer.button(name: String): View {
    val found = ArrayList<View>()
    findViewsWithText(found, name, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
    if (found.isEmpty()) performClick() else return found.single()
    return button(name)
}

/**
 * Takes the first ImageButton among the toolbar's children as the back button.
 */
internal fun BetterVideoPlayer.back() = (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
internal fun BetterVideoPlayer.media() = BetterVideoPlayer::class.java.getDeclaredField("player").apply { isAccessible = true }.get(this) as MediaPlayer

@RunWith(RobolectricTestRunner::class)
class VideoPlayActivityTest {
    private lateinit var server: StubApiServer
    private val app get() = RuntimeEnvironment.getApplication()
    private val url get() = server.baseUrl() + "files/clip.mp4"
    /**
     * The player counts as hidden only when both bits are set.
     */
    private val hide = View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

    @Before
    fun setUp() {
        server = Host.start()
        // SharedModel.watchedTime is static and outlives the activities, so it is set back to 0
        // before each test.
        SharedModel.watchedTime = 0
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    @After
    fun tearDown() = server.stop()

    private fun open(id: String = "1", fav: Boolean = false) = Robolectric.buildActivity(VideoPlayActivity::class.java,
            Intent(app, VideoPlayActivity::class.java).putExtra("url", url).putExtra("videoId", id)
                    .putExtra("imgUrl", server.baseUrl() + "files/thumb1.png").putExtra("videoName", "Sunset Promise")
                    .putExtra("favourite_video", fav)).setup()

    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun hidden(a: VideoPlayActivity) = a.mBetterVideoPlayer.systemUiVisibility and hide == hide
    private fun player(a: VideoPlayActivity) = a.mBetterVideoPlayer.media()
    private fun button(a: VideoPlayActivity, name: String) = a.mBetterVideoPlayer.button(name)

    /**
     * Drains every started-for-result intent and is true if any is a chooser with request code
     * 500. The intents it reads are used up.
     */
    private fun chooser(a: VideoPlayActivity) = generateSequence { shadowOf(a).nextStartedActivityForResult }
            .any { it.requestCode == 500 && it.intent.action == Intent.ACTION_CHOOSER }

    private fun report(a: VideoPlayActivity): Dialog {
        a.findViewById<View>(R.id.imgMore).performClick()
        return ShadowDialog.getLatestDialog()
    }

    private fun Dialog.set(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Dialog.click(id: Int) = findViewById<View>(id).performClick()

    // Full screen play with title, placeholder and dialog until prepared, a view, bars, pause, release, end
    @Test
    fun playsRecordsViewPausesReleasesAndCloses() {
        // The current view count is taken before opening, so the check looks for exactly one more
        // view.
        val views = server.count("1", "view")
        val c = open()
        val a = c.get()
        val placeholder = a.findViewById<View>(R.id.imgPlaceHolder)
        assertEquals("Sunset Promise", a.mBetterVideoPlayer.toolbar.title)
        assertEquals(DataSource.toDataSource(url), shadowOf(player(a)).dataSource)
        assertEquals(View.VISIBLE, placeholder.visibility)
        // The loading dialog and the placeholder stay until the 100 ms preparation is over.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        idleFor(100)
        assertEquals(View.GONE, placeholder.visibility)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(player(a).isPlaying)
        // The bars are visible when playback starts and hide after about 300 ms more.
        assertFalse(hidden(a))
        Host.waitFor("the view") { server.count("1", "view") == views + 1 }
        idleFor(300)
        assertTrue(hidden(a))
        for (o in intArrayOf(Configuration.ORIENTATION_LANDSCAPE, Configuration.ORIENTATION_PORTRAIT)) {
            // A rotation keeps the same activity instance, and the bars stay hidden.
            c.configurationChange(Configuration(a.resources.configuration).apply { orientation = o })
            assertSame(a, c.get())
            assertTrue(hidden(a))
        }
        // Once the 3000 ms clip has played to its end, the activity finishes.
        idleFor(2700)
        assertTrue(a.isFinishing)

        val c2 = open()
        val b = c2.get()
        idleFor(100)
        val mp = player(b)
        // Pausing the activity pauses the player.
        c2.pause()
        assertFalse(mp.isPlaying)
        b.mBetterVideoPlayer.back()
        assertTrue(b.isFinishing)
        // Stopping and destroying the activity releases the player, which then reaches END.
        c2.stop().destroy()
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).state)
    }

    // The like toggles at once and sends the opposite of the current state
    @Test
    fun likeAndUnlike() {
        val a = open("2").get()
        button(a, "Like").performClick()
        // The like flag changes at once, before the server has answered.
        assertTrue(a.mBetterVideoPlayer.fav)
        Host.waitFor("the like") { server.isLiked(Host.DEVICE, "2") }
        // Opening with fav true makes the same button send an unlike.
        val b = open("2", true).get()
        button(b, "Like").performClick()
        assertFalse(b.mBetterVideoPlayer.fav)
        Host.waitFor("the unlike") { !server.isLiked(Host.DEVICE, "2") }
    }

    // Download asks for permission (112), downloads with permission, says so offline
    @Test
    fun download() {
        val a = open().get()
        idleFor(100)
        val downloads = server.count("1", "download")
        button(a, "Download").performClick()
        // Without the storage permission, Download asks for it with request code 112 and does not
        // start.
        assertEquals(112, shadowOf(a).lastRequestedPermission.requestCode)
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        button(a, "Download").performClick()
        idleFor(1000)
        Host.waitFor("the download") { toast() == "Downloading compeleted" && server.count("1", "download") == downloads + 1 }
        // The clip is saved under the app's external files directory, in videos/clip.mp4.
        assertTrue(File(a.getExternalFilesDir(null), "videos/clip.mp4").length() > 0)
        // Going offline makes Download show the no-connection toast instead.
        shadowOf(a.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        button(a, "Download").performClick()
        assertEquals("Oops!! There is no internet connection. Please enable internet connection and try again.", toast())
    }

    // Share downloads, opens the chooser with a FileProvider uri, records a share on return
    @Test
    fun share() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        val a = open().get()
        val shares = server.count("1", "share")
        button(a, "Share").performClick()
        idleFor(1000)
        // peek waits for the chooser without taking it off the list.
        Host.waitFor("the chooser") { shadowOf(a).peekNextStartedActivityForResult() != null }
        val started = shadowOf(a).nextStartedActivityForResult
        assertEquals(500, started.requestCode)
        assertEquals(Intent.ACTION_CHOOSER, started.intent.action)
        val send = started.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The shared file is offered through a FileProvider content URI.
        assertEquals("content://com.tiktokvideo.provider", "${uri.scheme}://${uri.authority}")
        // Coming back from the chooser records the share, even when the result is RESULT_CANCELED.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        Host.waitFor("the share") { server.count("1", "share") == shares + 1 }
    }

    // Permission results 112 and 100 resume download and share only when granted
    @Test
    fun permissionResults() {
        val a = open().get()
        idleFor(100)
        val p = arrayOf(WRITE_EXTERNAL_STORAGE)
        button(a, "Download").performClick()
        a.onRequestPermissionsResult(112, p, intArrayOf(PERMISSION_DENIED))
        button(a, "Share").performClick()
        a.onRequestPermissionsResult(100, p, intArrayOf(PERMISSION_DENIED))
        // Denied results for 112 and 100 start nothing, so no progress dialog is left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        a.onRequestPermissionsResult(112, p, intArrayOf(PERMISSION_GRANTED))
        idleFor(1000)
        Host.waitFor("the download") { toast() == "Downloading compeleted" }
        // The granted 112 result ran the download only, and no share chooser was opened.
        assertFalse(chooser(a))
        a.onRequestPermissionsResult(100, p, intArrayOf(PERMISSION_GRANTED))
        idleFor(1000)
        Host.waitFor("the chooser") { chooser(a) }
    }

    // The report form pauses, sends the checked type and the text as typed, and shows the API's message; Cancel resumes
    @Test
    fun report() {
        val a = open().get()
        idleFor(100)
        val d = report(a)
        assertTrue(d.isShowing)
        // Opening the report form pauses playback.
        assertFalse(player(a).isPlaying)
        d.click(R.id.rbCopyright)
        d.set(R.id.editName, "Ann")
        d.set(R.id.editEmail, "ann@example.com")
        // The + and % check that the text reaches the server exactly as typed.
        d.set(R.id.editMoreInfo, "Not mine + 100% sure")
        d.click(R.id.btnSubmit)
        Host.waitFor("the report") { !d.isShowing }
        assertEquals(mapOf("video_id" to "1", "type" to "copyright", "name" to "Ann", "email" to "ann@example.com",
                "tellus" to "Not mine + 100% sure"), server.reports().single())
        assertEquals("Report received, thank you", toast())
        val e = report(a)
        // Cancel closes the form and resumes playback.
        e.click(R.id.btnCancel)
        assertFalse(e.isShowing)
        assertTrue(player(a).isPlaying)
    }

    // validate's order and messages; the report type follows the checked radio button
    @Test
    fun validateOrderAndType() {
        val a = open().get()
        idleFor(100)
        val d = report(a)
        d.click(R.id.rbCopyright)
        // Checking a second radio button replaces the first, so the type sent is "sexual".
        d.click(R.id.rbSexual)
        // An id of 0 means submitting without typing. The checks run in this order: name, email
        // present, email format, more info. Each failure shows a toast and leaves the form open.
        for ((id, text, msg) in listOf(Triple(0, "", "Enter Your Name"), Triple(R.id.editName, "Ann", "Enter email address"),
                Triple(R.id.editEmail, "ann@", "Invalid email address"), Triple(R.id.editEmail, "ann@example.com", "Please Enter More Info"))) {
            if (id != 0) d.set(id, text)
            d.click(R.id.btnSubmit)
            assertEquals(msg, toast())
            assertTrue(d.isShowing)
        }
        d.set(R.id.editMoreInfo, "Not mine")
        d.click(R.id.btnSubmit)
        Host.waitFor("the report") { !d.isShowing }
        assertEquals("sexual", server.reports().single()["type"])
    }

    // Every fourth opening loads an interstitial and shows it 5 s later
    @Test
    fun interstitialEveryFourthOpening() {
        fun logs(msg: String) = ShadowLog.getLogsForTag("VideoPlayActivity").count { it.msg.startsWith(msg) }
        // The first three openings load no interstitial.
        repeat(3) { open() }
        Host.idle()
        assertEquals(0, logs("Interstitial ad is loaded"))
        // The time is taken before the fourth opening, so the display check counts from when it
        // loaded.
        val start = SystemClock.uptimeMillis()
        open()
        Host.idle()
        assertEquals(1, logs("Interstitial ad is loaded"))
        // Up to 4999 ms after that point nothing has been shown. By 5499 ms the interstitial has
        // been shown once.
        idleFor(start + 4999 - SystemClock.uptimeMillis())
        assertEquals(0, logs("Interstitial ad displayed"))
        idleFor(500)
        assertEquals(1, logs("Interstitial ad displayed"))
    }
}
