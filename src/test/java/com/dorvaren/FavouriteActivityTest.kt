/*
 * Robolectric tests of FavouriteActivity against a StubApiServer. Likes are set straight on the
 * server with form posts, the activity is opened, and the tests wait for its list or placeholder.
 * playAndReturn taps a row and feeds back a player result; RESULT_OK must make the activity
 * request the list again, RESULT_CANCELED must not.
 */
package com.dorvaren

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.dorvaren.utils.RetrofitHttpRequest
import okhttp3.FormBody
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubapi.StubApiServer

@RunWith(RobolectricTestRunner::class)
class FavouriteActivityTest {
    private lateinit var server: StubApiServer

    @Before fun setUp() { server = Host.start() }
    @After fun tearDown() = server.stop()

    /**
     * Posts through the app's shared client on the test thread, bypassing any screen; the flag 0
     * is used for unlikes.
     */
    private fun like(ids: IntRange, flag: String = "1") = ids.forEach {
        RetrofitHttpRequest.client.newCall(Request.Builder().url(server.baseUrl() + "favourite-video").post(FormBody.Builder()
                .add("video_id", "$it").add("device_id", Host.DEVICE).add("favourite_video", flag).build()).build()).execute().close()
    }
    private fun open() = Robolectric.buildActivity(FavouriteActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), FavouriteActivity::class.java)).setup().get()
    private fun list(a: Activity) = a.findViewById<RecyclerView>(R.id.rvFavourite)
    private fun placeholder(a: Activity) = a.findViewById<View>(R.id.tvFavPlaceHolder).visibility
    // Taps a row, then comes back from the player with the given result.
    private fun playAndReturn(a: FavouriteActivity, pos: Int, result: Int): Intent {
        list(a).findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
        val started = shadowOf(a).nextStartedActivityForResult
        // 111 is the request code the activity must use to start the player.
        assertEquals(111, started.requestCode)
        // Delivers the result as if the player had just closed.
        shadowOf(a).receiveResult(started.intent, result, Intent())
        return started.intent
    }

    // No likes shows the placeholder.
    @Test
    fun noLikesShowsThePlaceholder() {
        val a = open()
        Host.waitFor("the placeholder") { placeholder(a) == View.VISIBLE }
        assertEquals(View.GONE, list(a).visibility)
    }

    // Lists the likes in two columns; a tap opens the player as liked; RESULT_OK requests again; back closes.
    @Test
    fun listsLikesAndOpensThePlayer() {
        like(2..4)
        val a = open()
        Host.waitFor("the likes") { list(a).adapter!!.itemCount == 3 }
        Host.idle()
        // The likes are laid out in two columns.
        assertEquals(2, (list(a).layoutManager as GridLayoutManager).spanCount)
        assertEquals(listOf("First Rain", "Old Letters", "Slow Dance"),
                (0..2).map { list(a).findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tvVideoName).text.toString() })
        val player = playAndReturn(a, 1, Activity.RESULT_OK)
        assertEquals(VideoPlayActivity::class.java.name, player.component!!.className)
        assertTrue(player.getBooleanExtra("isFromfav", false))
        // The second row is the like with id 3; the player gets its id, title, clip and thumbnail.
        assertEquals(listOf("3", "Old Letters", server.baseUrl() + "files/clip.mp4", server.baseUrl() + "files/thumb1.png"),
                listOf("videoId", "videoName", "url", "imgUrl").map { player.getStringExtra(it) })
        // 2 here after RESULT_OK, where RESULT_CANCELED leaves 1 in the next test.
        assertEquals(2, a.currentPage)
        a.findViewById<View>(R.id.imgBack).performClick()
        assertTrue(a.isFinishing)
    }

    // FavouriteActivity: every like is listed; scrolling asks for one page at a time; RESULT_OK after an unlike lists the
    // rest; none left shows the placeholder.
    @Test
    fun listsEveryLikeAndTheRestAfterAnUnlike() {
        like(1..9)
        val a = open()
        Host.waitFor("the likes") { list(a).adapter!!.itemCount == 9 }
        // RESULT_CANCELED leaves the page counter at 1, so it starts no reload.
        playAndReturn(a, 0, Activity.RESULT_CANCELED)
        assertEquals(1, a.currentPage)
        // Three steps down, then back to the top; this must request exactly one more page, taking
        // currentPage from 1 to 2.
        list(a).apply { repeat(3) { scrollBy(0, 320) }; scrollBy(0, -100000) }
        Host.waitFor("the next page") { !a.issLoading }
        assertEquals(2, a.currentPage)
        // Only the server changes; the list shows it after the RESULT_OK reload.
        like(1..1, "0")
        playAndReturn(a, 0, Activity.RESULT_OK)
        // Eight remain, with First Rain, video 2, now in the first row.
        Host.waitFor("the rest") { list(a).adapter!!.itemCount == 8 }
        Host.idle()
        assertEquals("First Rain", list(a).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tvVideoName).text.toString())
        // Removes every remaining like, so the next reload comes back empty.
        like(2..9, "0")
        playAndReturn(a, 0, Activity.RESULT_OK)
        Host.waitFor("the placeholder") { placeholder(a) == View.VISIBLE }
        assertEquals(0, list(a).adapter!!.itemCount)
        assertEquals(View.GONE, list(a).visibility)
    }
}
