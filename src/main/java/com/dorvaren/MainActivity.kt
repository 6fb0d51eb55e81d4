/*
 * Runs the home screen: a horizontal row of category tabs above a two-column staggered grid of
 * videos that the server returns page by page. Picking a tab or pulling to refresh resets
 * currentPage, rebuilds the grid's adapter and endless-scroll attacher through initAdapter, and
 * then requests the first page. Scrolling near the end calls getHomePageDataFromCat again, which
 * raises currentPage before each request. The inner response handlers write into homeAdapter and
 * turn load-more off when the pages run out. Ads run alongside: a banner, native ads for each new
 * adapter, and an interstitial reloaded every minute and shown five seconds after it loads.
 */
package com.dorvaren

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.facebook.ads.NativeAdsManager
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.mugen.Mugen
import com.mugen.MugenCallbacks
import com.mugen.attachers.BaseAttacher
import com.dorvaren.adapter.CategoryAdapter
import com.dorvaren.adapter.HomeAdapter
import com.dorvaren.objects.CategoryList
import com.dorvaren.objects.DataList
import com.dorvaren.utils.Constant
import com.dorvaren.utils.Debug
import com.dorvaren.utils.ExitStrategy
import com.dorvaren.utils.RequestParamsUtils
import com.dorvaren.utils.RetrofitHttpRequest
import com.dorvaren.utils.RetrofitResponseHandler
import com.dorvaren.utils.RetrofitUrls
import com.dorvaren.utils.Utils
import kotlinx.android.synthetic.main.activity_main_.*
import org.json.JSONObject

class MainActivity : BaseActivity() {

    val TAG = "MainActivity"

    internal lateinit var staggeredGridLayoutManager : StaggeredGridLayoutManager
    lateinit var categoryAdapter : CategoryAdapter
    lateinit var homeAdapter : HomeAdapter
    internal lateinit var mLayoutManager: RecyclerView.LayoutManager

    private var mBaseAttacher: BaseAttacher<*, *>? = null
    /**
     * True from the moment a page request starts until the current adapter's handler reaches
     * onFinish. Mugen reads it through isLoading so that it does not ask for the same page twice.
     */
    internal var issLoading = false
    /**
     * Raised before every request, so after a reset to 0 the first call asks for page 1 and each
     * scroll load asks for the next page.
     */
    internal var currentPage = 0
    /**
     * The category that pull-to-refresh reloads. It stays "0" until a tab is tapped.
     */
    internal var catId = "0"

    private var mNativeAdsManager: NativeAdsManager? = null
    var interstitialAd: InterstitialAd? = null

    private lateinit var adView: AdView

    /**
     * Only the recurring interstitial reload is posted on this handler, which lets onDestroy
     * cancel it with one call.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_)
        initDrawer(true)
        init()
    }

    /**
     * A new attacher is created every time initAdapter runs. hasLoadedAllItems always answers
     * false, so loading stops only when a response handler calls setLoadMoreEnabled(false).
     */
    private fun initEndlessList(id: String) {
        mBaseAttacher = Mugen.with(findViewById<RecyclerView>(R.id.rvUser), object : MugenCallbacks {
            override fun onLoadMore() {
                getHomePageDataFromCat(false, id)
            }

            override fun isLoading(): Boolean {
                return issLoading
            }

            override fun hasLoadedAllItems(): Boolean {
                return false
            }
        }).start()

        mBaseAttacher!!.setLoadMoreEnabled(true)
        mBaseAttacher!!.setLoadMoreOffset(6) //preload data when there are 6 items left
    }

    private fun init() {

        setTitleText("Home")

        mLayoutManager = LinearLayoutManager(getActivity(), LinearLayout.HORIZONTAL, false)
        mLayoutManager.isAutoMeasureEnabled = true

        rvTab?.layoutManager = mLayoutManager

        rvTab.layoutAnimation = Utils.getRowFadeSpeedAnimation(getActivity())

        categoryAdapter = CategoryAdapter(getActivity())

        rvTab?.adapter = categoryAdapter

        // Tapping a tab resets paging to 0, so the next request asks for page 1 of the new
        // category. It replaces the adapter, which makes any pending answer for the old category
        // stale, and loads with isRefresh false, so the grid's footer loader shows.
        categoryAdapter.setEventListener(object : CategoryAdapter.EventListener {
            override fun onItemViewClicked(position: Int) {
                showDialog("")
                val category : CategoryList.Datum = categoryAdapter.getItem(position)
                currentPage = 0
                catId = category.id
                initAdapter(category.id)
                getHomePageDataFromCat(false, category.id)
            }
        })
        // This must run before getCategoryList: its handler's onFinish loads the first page, and
        // that page needs homeAdapter and mBaseAttacher to exist.
        initAdapter("0")
        getCategoryList()

        // The banner is created only when the stored ENTER_TIME value is above 2; with the default
        // of 0 no banner is built.
        if(Utils.getPref(getActivity(), Constant.ENTER_TIME, 0)>2) {
            adView = AdView(this, getString(R.string.ad_facebook_banner), AdSize.BANNER_HEIGHT_50)
            val adContainer = findViewById<View>(R.id.banner_container) as LinearLayout
            adContainer.addView(adView)
            adView.loadAd()
        }

        refresh.setColorSchemeColors(getActivity().getResources().getColor(R.color.primary))
        // The swipe spinner is stopped at once, because isRefresh true shows the dialog as the
        // progress indicator instead.
        refresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                currentPage = 0
                initAdapter(catId)
                getHomePageDataFromCat(true, catId)
                refresh.isRefreshing = false
            }
        })

        // The first run happens 60000 ms after init. Each run destroys the previous interstitial
        // before it builds and loads a new one.
        handler.postDelayed(object: Runnable {
            override fun run() {
                interstitialAd?.destroy()
                // Instantiate an InterstitialAd object.
                interstitialAd = InterstitialAd(getApplicationContext(), getString(R.string.ad_facebook_interstitialAd))
                interstitialAd!!.loadAd()
                interstitialAd!!.setAdListener(object : InterstitialAdListener {
                    override fun onInterstitialDisplayed(ad: Ad) {
                        // Interstitial displayed callback
                        Log.e(TAG, "Interstitial ad displayed.")
                    }

                    override fun onInterstitialDismissed(ad: Ad) {
                        // Interstitial dismissed callback
                        Log.e(TAG, "Interstitial ad dismissed.")
                    }

                    override fun onError(ad: Ad, adError: AdError) {
                        // Ad error callback
                        Log.e(TAG, "Interstitial ad failed to load: " + adError.errorMessage)
                    }

                    override fun onAdLoaded(ad: Ad) {
                        Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!")
                        showAdWithDelay()
                    }

                    override fun onAdClicked(ad: Ad) {
                        // Ad clicked callback
                        Log.d(TAG, "Interstitial ad clicked!")
                    }

                    override fun onLoggingImpression(ad: Ad) {
                        // Ad impression logged callback
                        Log.d(TAG, "Interstitial ad impression logged!")
                    }
                })
                // The runnable posts itself again, so this repeats every 60000 ms until onDestroy
                // removes it.
                handler.postDelayed(this, 60000)
            }
        }, 60000)

    }


    /**
     * Builds a fresh Retrofit service for every call. If building the call throws, the error is
     * only printed and no handler is enqueued.
     */
    fun getCategoryList(){
        try {
            showDialog("")
            val retrofitUrls = RetrofitHttpRequest.newRequestRetrofit(getActivity()).create(RetrofitUrls::class.java)
            val call = retrofitUrls.category
            call.enqueue(getCategoryList(getActivity()))
        }catch (e : Exception){
            e.printStackTrace()
        }
    }


    /**
     * The first home page is not requested in init. It is requested from onFinish here, so it
     * waits until the category request has ended.
     */
    inner class getCategoryList(context : Activity) : RetrofitResponseHandler(context){

        override fun onStart() {

        }

        override fun onFinish() {
            dismissDialog()
            getHomePageDataFromCat(true, "0")
        }

        override fun onSuccess(content: String) {
            dismissDialog()
            try {
                Debug.e("getCategoryList #", JSONObject(content).toString())
                // Running the content through JSONObject first makes malformed text throw here,
                // and the catch below handles it. Tabs are appended only when status is 1.
                val data: CategoryList = Gson().fromJson(JSONObject(content).toString(), object : TypeToken<CategoryList>() {}.type)
                if (data.status==1) {
                    categoryAdapter.addAll(data.data!!.data)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        override fun onFailure(e: Throwable, content: String) {
            dismissDialog()
        }
    }

    /**
     * isRefresh decides which progress indicator is shown: the full-screen dialog when true, or
     * the adapter's footer loader when false. The page number goes to the request on its own, and
     * the body carries the category id and the device id.
     */
    fun getHomePageDataFromCat(isRefresh : Boolean, catId: String) {

        try {
            currentPage++
            issLoading = true

            if(isRefresh)
                showDialog("")
            else
                homeAdapter!!.setShowloader(true)

            val jsonObject = JsonObject()
            jsonObject.addProperty(RequestParamsUtils.CATEGORY_ID, catId)
            jsonObject.addProperty(RequestParamsUtils.DEVICE_ID, Utils.getDeviceId(getActivity()))
            val retrofitUrls = RetrofitHttpRequest.newRequestRetrofit(getActivity()).create(RetrofitUrls::class.java)
            val call = retrofitUrls.getVideoFromCategory(currentPage, jsonObject)
            call.enqueue(getHomePageDataFromCat(getActivity()))

            Debug.e("currentPage #", "" + currentPage)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Answers only for the list it was sent for: once a tab or a refresh has replaced homeAdapter,
     * its answer is dropped.
     */
    inner class getHomePageDataFromCat(context: Activity) : RetrofitResponseHandler(context) {
        /**
         * This captures the adapter that is current when the handler is built, right before
         * enqueue. initAdapter later replaces homeAdapter, and the identity checks below compare
         * against it.
         */
        private val adapter = homeAdapter

        override fun onStart() {

        }

        override fun onFinish() {
            if (adapter !== homeAdapter) return
            issLoading = false
            homeAdapter!!.setShowloader(false)
            dismissDialog()
        }

        override fun onSuccess(content: String) {
            if (adapter !== homeAdapter) return
            dismissDialog()
            homeAdapter!!.setShowloader(false)
            try {
                Debug.e("getHomePageDataFromCat #", JSONObject(content).toString())
                val data: DataList = Gson().fromJson(JSONObject(content).toString(), object : TypeToken<DataList>() {}.type)
                if (data.status==1) {
                    homeAdapter!!.addAll(data.data!!.data)
                    // Example: with lastPage 3, the third response arrives while currentPage is 3,
                    // so scroll loading stops. Any status other than 1 or 0 leaves load-more as it
                    // is.
                    if (data.data!!.lastPage==currentPage) {
                        mBaseAttacher!!.setLoadMoreEnabled(false)
                    }
                } else if(data.status==0){
                    mBaseAttacher!!.setLoadMoreEnabled(false)
                }
                redfreshPlaceHolder()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        override fun onFailure(e: Throwable, content: String) {
            if (adapter !== homeAdapter) return
            dismissDialog()
            // Turning load-more off means scrolling does not retry a failed page. A tab tap or a
            // pull-to-refresh builds a new attacher that starts enabled.
            mBaseAttacher!!.setLoadMoreEnabled(false)
            homeAdapter!!.setShowloader(false)
        }
    }

    /**
     * Every call replaces the layout manager, the native ads manager (which requests 7 ads) and
     * the adapter. Replacing homeAdapter is what makes the pending handlers for the old list
     * ignore their responses.
     */
    private fun initAdapter(catId: String) {

        staggeredGridLayoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)

        rvUser?.layoutManager = staggeredGridLayoutManager

        val placementId = getString(R.string.ad_facebook_nativeAd)
        mNativeAdsManager = NativeAdsManager(getActivity(), placementId, 7)
        mNativeAdsManager!!.loadAds()

        homeAdapter = HomeAdapter(getActivity(), mNativeAdsManager)
        homeAdapter.setmNativeAdsManager(mNativeAdsManager!!)
        rvUser?.adapter = homeAdapter
        homeAdapter.setEventlistener(object : HomeAdapter.Eventlistener {
            // A position of -1 is ignored. The player receives the tapped video's fields along
            // with the whole list as JSON, and any interstitial is destroyed once the player
            // starts.
            override fun onItemviewClick(position: Int, data: List<DataList.Datum>) {
                if (position!=-1) {
                    val video = homeAdapter!!.getItem(position)
                    val i = Intent(getActivity(), VideoPlayActivity::class.java)
                    i.putExtra("url", video.video)
                    i.putExtra("videoId", video.videoId)
                    i.putExtra("imgUrl", video.image)
                    i.putExtra("videoName", video.title)
                    i.putExtra("favourite_video", video.favourite_video)
                    i.putExtra("data", Gson().toJson(data))
                    startActivity(i)
                    if (interstitialAd!=null) {
                        interstitialAd!!.destroy()
                    }
                }
            }

        })

        mNativeAdsManager!!.setListener(object : NativeAdsManager.Listener {
            override fun onAdsLoaded() {
                if (getActivity() == null) {
                    return
                }

                // The dialog shown for a tab tap or refresh is also dismissed here: 2000 ms after
                // the native ads load, or 500 ms after they fail.
                Handler().postDelayed(object :Runnable {
                    override fun run() {
                        dismissDialog()
                    }
                }, 2000)

                if (homeAdapter!=null)
                    homeAdapter.setAdLoaded(true)
            }

            override fun onAdError(adError: AdError) {
                Handler().postDelayed(object :Runnable {
                    override fun run() {
                        dismissDialog()
                    }
                }, 500)
                if (homeAdapter!=null)
                    homeAdapter.setAdLoaded(false)
            }

        })
        initEndlessList(catId)
    }

    private fun redfreshPlaceHolder() {
        // The grid is shown only when its adapter holds at least one item; otherwise the
        // placeholder text takes its place.
        if (rvUser.adapter!!.itemCount > 0) {
            rvUser.visibility = View.VISIBLE
            tvPlaceHolder.visibility = View.GONE
        } else {
            rvUser.visibility = View.GONE
            tvPlaceHolder.visibility = View.VISIBLE
        }
    }

    override fun onBackPressed() {
        try {
            // When canExit is false, this press starts a 2000 ms exit delay and shows the toast,
            // so leaving the screen needs a press that ExitStrategy accepts.
            if (ExitStrategy.canExit()) {
                super.onBackPressed()
            } else {
                ExitStrategy.startExitDelay(2000)
                Toast.makeText(getActivity(), getString(R.string.exit_msg), Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onDestroy() {
        // The banner only exists when it was created in init()
        if (::adView.isInitialized)
            adView.destroy()
        if (interstitialAd!=null)
            interstitialAd!!.destroy()
        // This clears the recurring 60-second reload. The 5-second show in showAdWithDelay and the
        // dialog dismissals are posted on separate Handler instances, so this call does not remove
        // them.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * Called from onAdLoaded. After waiting 5000 ms it reads the interstitialAd field again, so if
     * the periodic reload has replaced the ad in the meantime, the check applies to the newer
     * instance.
     */
    fun showAdWithDelay() {
        /**
         * Shows the loaded interstitial ad after a delay.
         */
        Handler().postDelayed(object : Runnable {
            override fun run() {
                // Skip if the ad is missing, not loaded yet or invalidated
                if (interstitialAd == null || !interstitialAd!!.isAdLoaded || interstitialAd!!.isAdInvalidated) {
                    return
                }

                interstitialAd!!.show()
            }
        }, 5000)
    }

}
