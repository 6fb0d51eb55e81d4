/*
 * Shows the device's liked items in a two-column grid and loads them page by page from the server.
 * init wires the adapter, the click handler and the Mugen scroll watcher, then asks for the first
 * page. getFavouriteData advances currentPage, sets issLoading and queues the request; the inner
 * handler fills the adapter, toggles the empty placeholder and clears issLoading when the call
 * ends. Returning from the player with RESULT_OK under request code 111 triggers another fetch.
 */
package com.dorvaren

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.mugen.Mugen
import com.mugen.MugenCallbacks
import com.mugen.attachers.BaseAttacher
import com.dorvaren.adapter.FavouriteAdapter
import com.dorvaren.objects.FavouriteData
import com.dorvaren.utils.Debug
import com.dorvaren.utils.RequestParamsUtils
import com.dorvaren.utils.RetrofitHttpRequest
import com.dorvaren.utils.RetrofitResponseHandler
import com.dorvaren.utils.RetrofitUrls
import com.dorvaren.utils.Utils
import kotlinx.android.synthetic.main.activity_fav.*
import org.json.JSONObject

class FavouriteActivity : BaseActivity() {
    lateinit var favouriteAdapter: FavouriteAdapter
    internal lateinit var mLayoutManager: RecyclerView.LayoutManager
    private var mBaseAttacher: BaseAttacher<*, *>? = null
    /**
     * Mugen reads this through isLoading, so while a request is in flight further scrolling does
     * not start another; it is set in getFavouriteData and cleared only in onFinish.
     */
    internal var issLoading = false
    /**
     * Starts at 0 and is incremented before each request, so the first call asks for page 1 and
     * each later call asks for the page after the last one requested.
     */
    internal var currentPage: Int = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_fav)
        initDrawer(false)
        initBack(true)
        init()
    }

    private fun init() {
        setTitleText("Likes")
        mLayoutManager = GridLayoutManager(activity,2)
        // The synthetic rvFavourite property is only touched after confirming the view exists in
        // the inflated layout.
        if (findViewById<RecyclerView>(R.id.rvFavourite) != null) {
            rvFavourite.layoutManager = mLayoutManager
        }
        favouriteAdapter = FavouriteAdapter(activity)
        if (findViewById<RecyclerView>(R.id.rvFavourite) != null) {
            rvFavourite.adapter = favouriteAdapter
        }
        // A click opens the player with the first video of the tapped item; onSuccess lists only
        // items that have one.
        favouriteAdapter.setEventListener(object : FavouriteAdapter.EventListener {
            override fun onItemViewClicked(position: Int) {
                val favourite = favouriteAdapter.getItem(position)
                Debug.e("data",Gson().toJson(favourite))
                val intent = Intent(activity, VideoPlayActivity::class.java)
                intent.putExtra("isFromfav",true)
                intent.putExtra("url",  favourite.getVideo.get(0).video)
                intent.putExtra("videoId",  favourite.getVideo.get(0).id)
                intent.putExtra("imgUrl",  favourite.getVideo.get(0).image)
                intent.putExtra("videoName",  favourite.getVideo.get(0).title)
                startActivityForResult(intent,111)
            }
        })
        // Scrolling near the end of the list calls onLoadMore; hasLoadedAllItems always answers
        // false, so reaching the end keeps asking for the next page.
        mBaseAttacher = Mugen.with(findViewById<RecyclerView>(R.id.rvFavourite), object : MugenCallbacks {
            override fun onLoadMore() {
                getFavouriteData()
            }

            override fun isLoading(): Boolean {
                return issLoading
            }

            override fun hasLoadedAllItems(): Boolean {
                return false
            }
        }).start()
        mBaseAttacher!!.setLoadMoreEnabled(true)
        // The load-more offset is 6 items, which in this two-column grid is three rows.
        mBaseAttacher!!.setLoadMoreOffset(6)
        getFavouriteData()
    }

    fun getFavouriteData() {
        try {
            ++currentPage
            issLoading = true
            showDialog("")
            val jsonObject = JsonObject()
            jsonObject.addProperty(RequestParamsUtils.DEVICE_ID, Utils.getDeviceId(activity))
            val retrofit = RetrofitHttpRequest.newRequestRetrofit(activity)
            val retrofitUrls = retrofit.create(RetrofitUrls::class.java)
            val call = retrofitUrls.getFavouriteData(currentPage, jsonObject)
            // The response is handled asynchronously by the inner class, which can reach this
            // activity's adapter, dialog and loading flag.
            call.enqueue(getFavouriteData(activity))

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun redfreshPlaceHolder() {

        // The adapter is always assigned in init before any response arrives; an empty list hides
        // the grid and shows tvFavPlaceHolder instead.
        if (rvFavourite.adapter!!.itemCount>0){
            rvFavourite.visibility  = View.VISIBLE
            tvFavPlaceHolder.visibility = View.GONE
        }
        else{
            rvFavourite.visibility  = View.GONE
            tvFavPlaceHolder.visibility = View.VISIBLE
        }
    }

    /**
     * Each request gets a fresh handler; onSuccess and onFailure only close the dialog or update
     * the list, while onFinish releases the loading flag.
     */
    inner class getFavouriteData(context: Activity) : RetrofitResponseHandler(context) {

        override fun onStart() {

        }

        /**
         * Status 1 adds the entries that have videos, and any other status empties the list. A
         * parse error is caught, which leaves the list as it was, and in that case the placeholder
         * is not refreshed.
         */
        override fun onSuccess(content: String) {
            dismissDialog()
            try {
                Debug.e("getFavouriteData #", JSONObject(content).toString())

                val mResponse = Gson().fromJson<FavouriteData>(JSONObject(content).toString(),  object : TypeToken<FavouriteData>() {
                }.type)
                if (mResponse.status==1){
                    // An empty data list throws here and is caught below, leaving the adapter
                    // unchanged. Entries without a video are not listed.
                    if (mResponse.data!!.data.get(0).getVideo != null){
                        favouriteAdapter.addAll(mResponse.data!!.data.filter { !it.getVideo.isNullOrEmpty() })
                    }
                }
                else{
                    // Any status other than 1 empties the adapter, so the following refresh shows
                    // the placeholder.
                    favouriteAdapter.clear()
                }
                redfreshPlaceHolder()
            } catch (e: Exception) {
                e.printStackTrace()
            }


        }

        override fun onFinish() {
            // Clearing the flag lets Mugen's next scroll trigger load the following page.
            issLoading = false
            dismissDialog()
        }

        override fun onFailure(e: Throwable, content: String) {
            dismissDialog()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 111 matches the request code used when opening VideoPlayActivity from a tapped item.
        if (requestCode == 111 && resultCode == Activity.RESULT_OK){
            getFavouriteData()
        }
    }
}
