/*
 * Robolectric tests of the fragments and VideoAdapter hosted outside their own screens, each
 * against a StubApiServer. host adds a fragment to a bare EmbedHost and commits it at once; row
 * forces a layout so a given adapter position has a view holder to click or read; assertPlayer
 * checks the intent that opens VideoPlayActivity. The tests read rows, click them and compare the
 * started intents, listener events and view visibility with what the stub data should produce.
 */
package com.dorvaren

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.dorvaren.adapter.MyCreationAdapter
import com.dorvaren.adapter.VideoAdapter
import com.dorvaren.fragment.FavouritesFragment
import com.dorvaren.fragment.HomeFragment
import com.dorvaren.fragment.MyCreationFragment
import com.dorvaren.objects.DataList
import com.halilibo.bvpkotlin.BetterVideoPlayer
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.util.DataSource
import stubapi.StubApiServer
import java.time.Duration

/**
 * A bare activity with the app theme, set before super.onCreate so views inflated into it get the
 * theme's attributes.
 */
class EmbedHost : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
    }
}

@RunWith(RobolectricTestRunner::class)
class EmbedTest {
    private lateinit var server: StubApiServer

    @Before
    fun setUp() {
        server = Host.start()
    }

    @After
    fun tearDown() = server.stop()

    private fun <F : Fragment> host(f: F): EmbedHost {
        val a = Robolectric.buildActivity(EmbedHost::class.java).setup().get()
        // commitNow makes the fragment's view exist when host returns.
        a.supportFragmentManager.beginTransaction().add(android.R.id.content, f).commitNow()
        Host.idle()
        return a
    }

    private fun row(rv: RecyclerView, pos: Int): View {
        rv.scrollToPosition(pos)
        rv.measure(View.MeasureSpec.makeMeasureSpec(rv.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rv.height, View.MeasureSpec.EXACTLY))
        rv.layout(rv.left, rv.top, rv.right, rv.bottom)
        // Scrolling alone does not lay out in a test without frames, so measure and layout at the
        // current size are forced; without them the holder may be missing and the !! throws.
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    private fun assertPlayer(i: Intent, vararg extras: Pair<String, String>) {
        assertEquals(VideoPlayActivity::class.java.name, i.component!!.className)
        // Extras not listed are not checked.
        for ((k, v) in extras) assertEquals(v, i.getStringExtra(k))
    }

    // HomeFragment's tabs and videos; a tab reloads; a video opens the player; no videos shows the placeholder
    @Test
    fun homeFragment() {
        val f = HomeFragment()
        val a = host(f)
        // Four tabs and eight videos are the counts the stub data gives for the first load.
        Host.waitFor("the home lists") { f.categoryAdapter.itemCount == 4 && f.homeVideoListAdapter.itemCount == 8 }
        val tabs = f.view!!.findViewById<RecyclerView>(R.id.rvTab)
        val list = f.view!!.findViewById<RecyclerView>(R.id.rvUser)
        assertEquals("Love", text(row(tabs, 0), R.id.tvTabName))
        assertEquals(listOf("Sunset Promise", "19", "250"), listOf(R.id.tvVideoName, R.id.tvVideoShared, R.id.tvVideoWatched).map { text(row(list, 0), it) })
        row(tabs, 1).performClick()
        // The second tab counts as loaded only once the list's first title changes.
        Host.waitFor("the Sad videos") { f.homeVideoListAdapter.getItem(0).title == "Empty Chair" }
        assertEquals("Empty Chair", text(row(list, 0), R.id.tvVideoName))
        row(list, 0).performClick()
        assertPlayer(shadowOf(a).nextStartedActivity, "videoId" to "11", "videoName" to "Empty Chair",
                "url" to server.baseUrl() + "files/clip.mp4")
        // The fourth tab's category yields no videos, so the placeholder shows and the list hides.
        row(tabs, 3).performClick()
        Host.waitFor("the placeholder") { f.view!!.findViewById<View>(R.id.tvPlaceHolder).visibility == View.VISIBLE }
        assertEquals(View.GONE, list.visibility)
    }

    // FavouritesFragment lists this device's likes, opens the player; none shows the placeholder
    @Test
    fun favouritesFragment() {
        val none = FavouritesFragment()
        host(none)
        Host.waitFor("the placeholder") { none.view!!.findViewById<View>(R.id.tvFavPlaceHolder).visibility == View.VISIBLE }
        // A real player screen likes video 2 through its Like button, so the like travels the
        // app's own request path.
        val p = Robolectric.buildActivity(VideoPlayActivity::class.java, Intent(none.activity, VideoPlayActivity::class.java)
                .putExtra("videoId", "2").putExtra("url", server.baseUrl() + "files/clip.mp4")).setup().get()
        p.mBetterVideoPlayer.button("Like").performClick()
        Host.waitFor("the like") { server.isLiked(Host.DEVICE, "2") }
        // A new fragment, since the first loaded its empty list before the like.
        val f = FavouritesFragment()
        val a = host(f)
        Host.waitFor("the likes") { f.favouriteAdapter.itemCount == 1 }
        val list = f.view!!.findViewById<RecyclerView>(R.id.rvFavourite)
        assertEquals(View.VISIBLE, list.visibility)
        val r = row(list, 0)
        assertEquals("First Rain", text(r, R.id.tvVideoName))
        r.performClick()
        assertPlayer(shadowOf(a).nextStartedActivity, "videoName" to "First Rain", "url" to server.baseUrl() + "files/clip.mp4")
    }

    // MyCreationFragment shows 25 rows; a tapped row reports its position
    @Test
    fun myCreationFragment() {
        val f = MyCreationFragment()
        host(f)
        val taps = ArrayList<Int>()
        // Set after hosting, so only taps made from here on are collected.
        f.myCreationAdapter.setEventListener(object : MyCreationAdapter.EventListener {
            override fun onItemViewClicked(position: Int) {
                taps += position
            }
        })
        val rv = f.view as RecyclerView
        // 24 is the last of the 25 positions; row scrolls it into view first.
        row(rv, 24).performClick()
        assertEquals(25, rv.adapter!!.itemCount)
        assertEquals(listOf(24), taps)
    }

    // VideoAdapter gives each video a player and reports its events with the row's position
    @Test
    fun videoAdapter() {
        val a = Robolectric.buildActivity(EmbedHost::class.java).setup().get()
        val rv = RecyclerView(a)
        rv.layoutManager = LinearLayoutManager(a)
        a.setContentView(rv)
        // VideoAdapter is tested alone in a plain RecyclerView, with no fragment around it.
        val adapter = VideoAdapter(a)
        rv.adapter = adapter
        val events = ArrayList<String>()
        adapter.setEventListener(object : VideoAdapter.EventListener {
            override fun onItemBackPressed(position: Int) { events += "back $position" }
            override fun onItemBackPrepared(position: Int) { events += "prepared $position" }
            override fun onItemViewClicked(position: Int) { events += "tap $position" }
            override fun onLikeVideoClicked(position: Int, mBetterVideoPlayer: BetterVideoPlayer) { events += "like $position" }
            override fun onShareVideoClicked(position: Int, mBetterVideoPlayer: BetterVideoPlayer) { events += "share $position" }
            override fun onDownloadVideoClicked(position: Int, mBetterVideoPlayer: BetterVideoPlayer) { events += "download $position" }
        })
        val url = server.baseUrl() + "files/clip"
        // Ids 0 and 1, each with its own clip URL; only the second is marked liked.
        adapter.addAll(listOf("Sunset Promise", "First Rain").mapIndexed { i, t ->
            DataList.Datum().apply { videoId = "$i"; title = t; video = "$url$i.mp4"; favourite_video = i == 1 }
        })
        Host.idle()
        for (i in 0..1) {
            val item = row(rv, i)
            // Advances the main looper 100 ms before the checks; the expected events put prepared
            // first for each row.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            val bvp = item.findViewById<BetterVideoPlayer>(R.id.bvp)
            // Each row's player must hold that row's own clip, so players are not shared between
            // rows.
            assertEquals(DataSource.toDataSource("$url$i.mp4"), shadowOf(bvp.media()).dataSource)
            assertEquals(listOf("Sunset Promise", "First Rain")[i], bvp.toolbar.title)
            assertEquals(i == 1, bvp.fav)
            bvp.back()
            item.performClick()
            for (name in listOf("Like", "Share", "Download")) bvp.button(name).performClick()
        }
        // For row 0 then row 1: prepared, back, tap, like, share, download, each tagged with its
        // position, e.g. like 1.
        assertEquals(listOf(0, 1).flatMap { i -> listOf("prepared", "back", "tap", "like", "share", "download").map { "$it $i" } }, events)
    }
}
