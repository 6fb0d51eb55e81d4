package com.dorvaren

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorvaren.adapter.HomeAdapter
import com.dorvaren.objects.DataList
import com.facebook.ads.NativeAdsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h3000dp")
class HomeAdapterTest {
    private val data = mutableListOf<DataList.Datum>()
    private lateinit var ads: NativeAdsManager
    private lateinit var rv: RecyclerView

    // The grid as MainActivity builds it, with the given view counts and, unless adsLate, its ads loaded; returns the rows by
    // adapter position.
    private fun grid(views: List<String>, listener: HomeAdapter.Eventlistener? = null, adsLate: Boolean = false): Map<Int, View> {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        ads = NativeAdsManager(activity, "native", 7)
        if (!adsLate) ads.loadAds()
        Host.idle()
        val adapter = HomeAdapter(activity, ads)
        listener?.let { adapter.setEventlistener(it) }
        rv = RecyclerView(activity)
        rv.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        rv.adapter = adapter
        activity.setContentView(rv)
        data.clear()
        data += views.mapIndexed { i, v -> DataList.Datum().apply { videoId = "$i"; title = "Video $i"; view = v } }
        adapter.addAll(data)
        Host.idle()
        return (0 until rv.childCount).map { rv.getChildAt(it) }.associateBy { rv.getChildAdapterPosition(it) }
    }
    private fun text(v: View?, id: Int) = v!!.findViewById<TextView>(id).text.toString()

    // HomeAdapter: on the first layout each video has its own row, in order, after an ad slot at every fifth
    // position (slot 0 collapsed), the loader last; a tap reports the data index p - p/5 - 1.
    @Test
    fun eachVideoHasARowBetweenAdSlotsAndTheLoader() {
        var tapped: Pair<Int, List<DataList.Datum>>? = null
        lateinit var rows: Map<Int, View>
        for (n in listOf(2, 8)) {
            rows = grid(List(n) { "0" }, object : HomeAdapter.Eventlistener {
                override fun onItemviewClick(position: Int, data: List<DataList.Datum>) { tapped = position to data }
            })
            val kinds = rows.toSortedMap().values.map { v ->
                if (v.findViewById<View>(R.id.pbAdapter) != null) "loader" else if (v.findViewById<View>(R.id.ad_unit) != null) "ad" else text(v, R.id.tvVideoName)
            }
            assertEquals((0 until n).flatMap { if (it % 4 == 0) listOf("ad", "Video $it") else listOf("Video $it") } + "loader", kinds)
        }
        val slot0 = rows[0]!!.layoutParams as StaggeredGridLayoutManager.LayoutParams
        assertTrue(slot0.isFullSpan && slot0.width == 0 && slot0.height == 1)
        assertNotEquals(0, rows[5]!!.layoutParams.height)
        rows[7]!!.performClick()
        assertEquals(5, tapped!!.first)
        assertEquals(data, tapped!!.second)
    }

    // HomeAdapter: a slot row shrunk at slot 0 or hidden while no ad had loaded shows the ad of the slot it is reused for.
    @Test
    fun reusedSlotRowsShowTheirAds() {
        val empty = grid(List(80) { "0" }, adsLate = true).keys.filter { it % 5 == 0 }
        assertEquals(View.GONE, rv.findViewHolderForAdapterPosition(5)!!.itemView.visibility)
        ads.loadAds()
        Host.idle()
        val shown = mutableSetOf<Int>()
        repeat(40) {
            rv.scrollBy(0, 300)
            Host.idle()
            for (v in (0 until rv.childCount).map { rv.getChildAt(it) }) {
                val p = rv.getChildAdapterPosition(v)
                if (p % 5 != 0 || p in empty || v.findViewById<View>(R.id.pbAdapter) != null) continue
                assertTrue("slot $p", v.visibility == View.VISIBLE && v.layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT)
                shown += p
            }
        }
        assertTrue(shown.size > 10)
    }

    // HomeAdapter: views strictly between 1000 and 7000 show a "Nk+" band, others the raw value.
    @Test
    fun viewCountBands() {
        val rows = grid(listOf("1000", "1001", "6999", "7000", "2000", "0", "0", "0"))
        assertEquals(listOf("1000", "1k+", "6k+", "7000", "2000"), listOf(1, 2, 3, 4, 6).map { text(rows[it], R.id.tvVideoWatched) })
    }
}
