/*
 * Drives MainActivity under Robolectric against the stub API server that setUp starts through Host
 * and tearDown stops. Each test launches the activity with start, acts on views by id, then checks
 * the adapters, the page counter and the intents the activity fires. The scroll, tab and refresh
 * helpers each set off a load and then poll issLoading through Host.waitFor, which turns the main
 * looper every 20 ms for up to 15 s, so the assertions after them see a finished page. Some tests
 * change the "dorvaren.api.url" system property or stop the server partway through, so that later
 * requests get empty answers or fail.
 */
package com.dorvaren

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.os.SystemClock
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dorvaren.objects.DataList
import com.dorvaren.utils.Constant
import com.dorvaren.utils.RetrofitHttpRequest
import com.dorvaren.utils.RetrofitUrls
import com.dorvaren.utils.Utils
import com.facebook.ads.AdView
import com.google.gson.Gson
import okhttp3.FormBody
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowView
import stubapi.StubApiServer
import java.io.File
import java.nio.file.Files
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * A new server is started for each test in setUp, and the API address property is pointed at
     * it.
     */
    private lateinit var server: StubApiServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun setUp() { server = Host.start() }
    @After fun tearDown() = server.stop()

    /**
     * setup() runs create, start and resume. The wait then requires tabs, page-1 data and no load
     * in flight, so no test asserts while the first requests are still out.
     */
    private fun start(): MainActivity {
        val a = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        Host.waitFor("the first page") { a.categoryAdapter.itemCount > 0 && a.homeAdapter.data.isNotEmpty() && !a.issLoading }
        return a
    }
    /**
     * Moves the main looper's clock forward by ms and runs any task posted with a delay that falls
     * due. Host.idle only runs tasks that are already due.
     */
    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun rv(a: Activity, id: Int) = a.findViewById<RecyclerView>(id)
    /**
     * Throws if the position is not laid out, so the row must be on screen. That is why some tests
     * set a tall screen qualifier.
     */
    private fun row(a: Activity, id: Int, pos: Int) = rv(a, id).findViewHolderForAdapterPosition(pos)!!.itemView
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    private fun ids(a: MainActivity) = a.homeAdapter.data.map { it.videoId }
    /**
     * For example, range(1..3) gives ["1", "2", "3"], which matches the videoId strings from ids.
     */
    private fun range(r: IntRange) = r.map { "$it" }
    private fun scroll(a: MainActivity) {
        // Both offsets are far larger than the list, so the grid is clamped to its top and then to
        // its bottom. Each call therefore reaches the last row wherever the list was.
        rv(a, R.id.rvUser).apply { scrollBy(0, -100000); scrollBy(0, 100000) }
        // If no load was set off, issLoading is already false and the wait returns on its first
        // check.
        Host.waitFor("the next page") { !a.issLoading }
    }
    private fun tab(a: MainActivity, pos: Int) {
        row(a, R.id.rvTab, pos).performClick()
        Host.waitFor("the tab's page") { !a.issLoading }
    }
    // Scrolls the grid back to its top, pulls it down with touch events on the screen, then lets the spinner's animation run.
    private fun refresh(a: MainActivity) {
        // SwipeRefreshLayout only takes a pull while its child cannot scroll up, so the grid is
        // moved to its top first.
        val grid = rv(a, R.id.rvUser).apply { scrollBy(0, -100000) }
        // Touch events sent to the decor view use window coordinates, so the grid's window
        // position is the origin of the gesture.
        val at = IntArray(2).also { grid.getLocationInWindow(it) }
        val t = SystemClock.uptimeMillis()
        // The ShadowView setting is static. It is turned off again in finally so later tests keep
        // the default.
        ShadowView.setUseRealViewAnimations(true)
        try {
            for (i in 0..12) {
                // Event 0 is the press, event 12 the release, and events 1 to 11 are moves.
                val action = if (i == 0) MotionEvent.ACTION_DOWN else if (i == 12) MotionEvent.ACTION_UP else MotionEvent.ACTION_MOVE
                // Each event comes 16 ms after the one before and 50 px lower, starting 10 px
                // below the grid's top edge at its centre. The drag covers 12 × 50 = 600 px in
                // all.
                a.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, action, at[0] + grid.width / 2f, at[1] + 10f + i * 50, 0))
            }
            // The pulled spinner's animation only moves forward when frames are drawn.
            frames(a)
        } finally {
            ShadowView.setUseRealViewAnimations(false)
        }
        Host.waitFor("the refreshed page") { !a.issLoading }
    }
    // Draws frames, each at the clock's time, so the drawer's slide and the views' animations run.
    private fun frames(a: Activity) {
        val d = a.window.decorView
        // Reads the decor view's private attach info by reflection. Its mDrawingTime is the time
        // that draw passes to animations, and setting it to the clock keeps them in step with
        // idleFor.
        val info = View::class.java.getDeclaredField("mAttachInfo").apply { isAccessible = true }.get(d)
        val drawingTime = info.javaClass.getDeclaredField("mDrawingTime").apply { isAccessible = true }
        // Thirty frames, each followed by 20 ms of idleFor, move the clock 600 ms.
        repeat(30) {
            drawingTime.setLong(info, SystemClock.uptimeMillis())
            // Each frame is drawn into a new bitmap the size of the window. The window must
            // already have a nonzero size, because createBitmap rejects zero dimensions.
            d.draw(Canvas(Bitmap.createBitmap(d.width, d.height, Bitmap.Config.ARGB_8888)))
            idleFor(20)
        }
    }

    // Tabs from the API, then page 1 of category "0" in the two-column grid with slots and loader.
    @Test @Config(qualifiers = "h2400dp")
    fun showsTabsThenTheFirstPageInTheGrid() {
        val a = start()
        Host.idle()
        // The tab names and their order come from the stub server's category list.
        assertEquals(listOf("Love", "Sad", "Funny", "Devotional"), (0..3).map { text(row(a, R.id.rvTab, it), R.id.tvTabName) })
        assertEquals(2, (rv(a, R.id.rvUser).layoutManager as StaggeredGridLayoutManager).spanCount)
        // Page 1 of category "0" holds video ids 1 to 8.
        assertEquals(range(1..8), ids(a))
        // Adapter position 0 is a one-pixel filler row, so the first video sits at position 1.
        val first = row(a, R.id.rvUser, 1)
        // Thumbnails load in the background, so the test waits until the ImageView holds a bitmap.
        Host.waitFor("the thumbnail") { first.findViewById<ImageView>(R.id.imgVideo).drawable is BitmapDrawable }
        assertEquals(listOf("Sunset Promise", "35", "19", "250"),
                listOf(R.id.tvVideoName, R.id.tvVideoDownload, R.id.tvVideoShared, R.id.tvVideoWatched).map { text(first, it) })
        // Video 2's view count is shown in short form rather than as the raw number.
        assertEquals("1k+", text(row(a, R.id.rvUser, 2), R.id.tvVideoWatched))
        val grid = rv(a, R.id.rvUser)
        // A staggered grid does not keep its children in adapter order, so they are sorted by
        // position before indexing.
        val rows = (0 until grid.childCount).map { grid.getChildAt(it) }.sortedBy { grid.getChildAdapterPosition(it) }
        assertEquals(1, rows[0].layoutParams.height)
        // Position 5 is a native ad slot and the last row is the loading spinner. Both sit among
        // the video rows.
        assertTrue(rows[5].findViewById<View>(R.id.ad_unit) != null && rows.last().findViewById<View>(R.id.pbAdapter) != null)
    }

    // Page counter on a tab tap: a tab tapped while a page loads reloads its category from page 1 alone;
    // an empty one shows the placeholder.
    @Test
    fun tappingATabReloadsItFromPage1AndAnEmptyOneShowsThePlaceholder() {
        val a = start()
        // Both scrolls are sent without waiting, so a next-page load is still running when the tab
        // is tapped.
        rv(a, R.id.rvUser).apply { scrollBy(0, -100000); scrollBy(0, 100000) }
        tab(a, 1)
        // The page counter goes back to 1 instead of carrying on from the load that was in flight.
        assertEquals(1, a.currentPage)
        // Only category 1's ids remain, and none from category 0's second page is mixed in.
        assertEquals(range(11..18), ids(a))
        assertEquals("Empty Chair", text(row(a, R.id.rvUser, 1), R.id.tvVideoName))
        // Category 3 has no videos in the stub data.
        tab(a, 3)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.tvPlaceHolder).visibility)
        assertEquals(View.GONE, rv(a, R.id.rvUser).visibility)
    }

    // Paging: scrolling loads the next pages and stops at lastPage.
    @Test
    fun scrollingLoadsTheNextPagesUntilTheLastPage() {
        val a = start()
        scroll(a)
        assertEquals(range(1..16), ids(a))
        scroll(a)
        // Each scroll appends one page of 8 videos.
        assertEquals(range(1..24), ids(a))
        scroll(a)
        // The third scroll adds nothing, and the counter stays at 3, the stub's last page for
        // category "0".
        assertEquals(3, a.currentPage)
        assertEquals(24, a.homeAdapter.data.size)
    }

    // Paging: load-more stops on a status 0 answer and on a failure.
    @Test
    fun loadMoreStopsOnStatus0AndOnAFailure() {
        val a = start()
        // A second stub server is seeded with no categories and no videos. The app reads the
        // address property for its requests, so load-more requests now reach it.
        val dir = Files.createTempDirectory("seed").toFile()
        File(dir, "seed.json").writeText("""{"categories":[],"videos":[]}""")
        val empty = StubApiServer.start(dir)
        System.setProperty("dorvaren.api.url", empty.baseUrl())
        scroll(a)
        scroll(a)
        empty.stop()
        dir.deleteRecursively()
        // The first empty answer moves the counter to 2 with no rows added. The second scroll
        // sends nothing more, so load-more has stopped.
        assertEquals(2, a.currentPage)
        assertEquals(8, a.homeAdapter.data.size)
        System.setProperty("dorvaren.api.url", server.baseUrl())
        // Pointing back at the working server and refreshing returns the list to page 1.
        refresh(a)
        // With the server stopped, each later request fails to connect.
        server.stop()
        scroll(a)
        scroll(a)
        // Under failure the counts settle at the same 2 and 8 as under the empty answer.
        assertEquals(2, a.currentPage)
        assertEquals(8, a.homeAdapter.data.size)
    }

    // Page counter on refresh: pull to refresh reloads the current category from page 1.
    @Test
    fun pullToRefreshReloadsTheCurrentCategoryFromPage1() {
        val a = start()
        // One scroll leaves the list at page 2 with 16 rows, so the refresh has something to
        // reset.
        scroll(a)
        refresh(a)
        assertEquals(1, a.currentPage)
        assertEquals(range(1..8), ids(a))
        // The spinner must be stopped once the refreshed page has arrived.
        assertFalse(a.findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing)
    }

    // Tapping a video opens the player with its url, id, thumbnail, title, like state and the list.
    @Test
    fun tappingAVideoOpensThePlayer() {
        // Likes video 2 for this device directly on the stub server, using the app's own OkHttp
        // client before the activity starts. The list then reports it as liked. execute() blocks,
        // and close() releases the response.
        RetrofitHttpRequest.client.newCall(Request.Builder().url(server.baseUrl() + "favourite-video").post(FormBody.Builder()
                .add("video_id", "2").add("device_id", Host.DEVICE).add("favourite_video", "1").build()).build()).execute().close()
        val a = start()
        Host.idle()
        // Position 2 is video 2 because of the filler row at position 0.
        row(a, R.id.rvUser, 2).performClick()
        val i = shadowOf(a).nextStartedActivity
        assertEquals(VideoPlayActivity::class.java.name, i.component!!.className)
        assertEquals(listOf(server.baseUrl() + "files/clip.mp4", "2", server.baseUrl() + "files/thumb2.png", "First Rain"),
                listOf("url", "videoId", "imgUrl", "videoName").map { i.getStringExtra(it) })
        assertTrue(i.getBooleanExtra("favourite_video", false))
        // The "data" extra is the whole current list as JSON, so the player receives page 1's
        // eight videos.
        assertEquals(range(1..8), Gson().fromJson(i.getStringExtra("data"), Array<DataList.Datum>::class.java).map { it.videoId })
    }

    // Banner from ENTER_TIME 3, interstitial after 60 s shown 5 s after loading, none once the screen is gone; native ads in the slots.
    @Test @Config(qualifiers = "h2000dp")
    fun showsBannerInterstitialAndNativeAds() {
        // The launch counter is set before start, because the banner check depends on its value
        // when the activity is created.
        Utils.setPref(app, Constant.ENTER_TIME, 3)
        val a = start()
        Host.idle()
        // The banner is placed without taking all the space from the grid, which keeps a positive
        // height.
        assertTrue(a.findViewById<ViewGroup>(R.id.banner_container).getChildAt(0) is AdView && rv(a, R.id.rvUser).height > 0)
        val slot = row(a, R.id.rvUser, 5)
        assertEquals(View.VISIBLE, slot.visibility)
        // Filling the native ad adds one AdChoices view to its container.
        assertEquals(1, slot.findViewById<ViewGroup>(R.id.ad_choices_container).childCount)
        val shown = { ShadowLog.getLogsForTag("MainActivity").any { it.msg == "Interstitial ad displayed." } }
        // At 59 s no interstitial has been created.
        idleFor(59000)
        assertNull(a.interstitialAd)
        // At 60 s the interstitial is loaded but not yet shown. It is shown once 5 more seconds
        // pass.
        idleFor(1000)
        assertTrue(a.interstitialAd!!.isAdLoaded && !shown())
        idleFor(5000)
        assertTrue(shown())
        // With a counter of 2, a second activity puts nothing in the banner container.
        Utils.setPref(app, Constant.ENTER_TIME, 2)
        val closed = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup()
        assertEquals(0, closed.get().findViewById<ViewGroup>(R.id.banner_container).childCount)
        // Destroying the activity before its 60 s delay means no interstitial is ever created for
        // it.
        closed.destroy()
        idleFor(60000)
        assertNull(closed.get().interstitialAd)
    }

    // The menu icon toggles the drawer; Home closes it; Likes, Privacy Policy and Rate Us open their pages.
    @Test
    fun drawerTogglesAndItsItemsOpenTheirPages() {
        val a = start()
        val menu = a.findViewById<View>(R.id.imgMenu)
        // Each toggle is followed by frames so that the drawer's slide finishes before
        // isDrawerOpen is read.
        menu.performClick(); frames(a)
        assertTrue(a.result.isDrawerOpen)
        menu.performClick(); frames(a)
        assertFalse(a.result.isDrawerOpen)
        menu.performClick(); frames(a)
        // Items are tapped by adapter position in the drawer's own RecyclerView: 1 is Home, 2 is
        // Likes, 3 is Privacy Policy and 4 is Rate Us.
        val item = { pos: Int -> a.result.recyclerView.findViewHolderForAdapterPosition(pos)!!.itemView.performClick() }
        item(1); frames(a)
        assertFalse(a.result.isDrawerOpen)
        item(2)
        assertEquals(FavouriteActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        item(3)
        shadowOf(a).nextStartedActivity.let { assertEquals(Intent.ACTION_VIEW, it.action); assertEquals(RetrofitUrls.PRIVARCY_URL, it.dataString) }
        item(4)
        // Rate Us opens the store page for the app's package by its market URI.
        shadowOf(a).nextStartedActivity.let { assertEquals(Intent.ACTION_VIEW, it.action); assertEquals("market://details?id=com.dorvaren", it.dataString) }
    }
}
