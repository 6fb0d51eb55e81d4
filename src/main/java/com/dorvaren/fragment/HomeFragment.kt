/*
 * Shows a horizontal strip of categories above a vertical list of videos, and fills both from
 * network responses. Once the view exists, init wires both RecyclerViews and their click
 * listeners, then requests the category list. The category handler's finish callback requests the
 * videos of category "0", and tapping a category requests that category's videos. Each request
 * shows a progress dialog that the response handlers dismiss, and each video response either feeds
 * or clears the video adapter before switching between the list and a placeholder text.
 */
package com.dorvaren.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.common.view.CTextView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.dorvaren.R
import com.dorvaren.VideoPlayActivity
import com.dorvaren.adapter.CategoryAdapter
import com.dorvaren.adapter.HomeVideoListAdapter
import com.dorvaren.objects.CategoryList
import com.dorvaren.objects.DataList
import com.dorvaren.utils.Debug
import com.dorvaren.utils.RequestParamsUtils
import com.dorvaren.utils.RetrofitHttpRequest
import com.dorvaren.utils.RetrofitResponseHandler
import com.dorvaren.utils.RetrofitUrls
import org.json.JSONObject

/**
 * Both adapters and both layout managers are lateinit and exist only after onViewCreated has run
 * init.
 */
class HomeFragment : BaseFragment() {

    lateinit var homeVideoListAdapter: HomeVideoListAdapter
    internal lateinit var mVideoLayoutManager: RecyclerView.LayoutManager
    lateinit var categoryAdapter: CategoryAdapter
    internal lateinit var mLayoutManager: RecyclerView.LayoutManager
    internal var type: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.activity_home_fragment, container, false)
    }


    /**
     * Must run after the view exists, since every lookup uses view!! and throws on a null view;
     * activity!! likewise requires the fragment to be attached.
     */
    private fun init() {


        // The category tabs in rvTab scroll horizontally.
        mLayoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        view!!.findViewById<RecyclerView>(R.id.rvTab)?.layoutManager = mLayoutManager
        categoryAdapter = CategoryAdapter(activity!!)
        view!!.findViewById<RecyclerView>(R.id.rvTab)?.adapter = categoryAdapter


        mVideoLayoutManager = LinearLayoutManager(activity)
        view!!.findViewById<RecyclerView>(R.id.rvUser)?.layoutManager = mVideoLayoutManager
        homeVideoListAdapter = HomeVideoListAdapter(activity!!)
        view!!.findViewById<RecyclerView>(R.id.rvUser)?.adapter = homeVideoListAdapter
        // A video tap reads the adapter item at the clicked position and starts VideoPlayActivity
        // with its video, title and videoId as the "url", "videoName" and "videoId" extras.
        homeVideoListAdapter.setEventListener(object : HomeVideoListAdapter.EventListener {
            override fun onItemViewClicked(position: Int) {
                val data = homeVideoListAdapter.getItem(position)
                val intent = Intent(activity, VideoPlayActivity::class.java)
                intent.putExtra("url", data.video)
                intent.putExtra("videoName", data.title)
                intent.putExtra("videoId", data.videoId)
                startActivity(intent)
            }
        })

        // A category tap reloads the video list with that category's id, through the same request
        // the initial load uses.
        categoryAdapter.setEventListener(object : CategoryAdapter.EventListener {
            override fun onItemViewClicked(position: Int) {
                val data = categoryAdapter.getItem(position)
                getHomePageDataFromCat(data.id)
            }
        })


        // Starts the chain: categories first, then the default video list, which the category
        // handler requests.
        getCategoryList()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }


    fun getCategoryList() {
        try {
            showDialog("")
            val call = RetrofitHttpRequest.newRequestRetrofit(activity!!).create(RetrofitUrls::class.java).getCategory()
            // Inside this no-argument method, a call with an Activity argument resolves to the
            // inner handler class's constructor, not to a recursive call.
            call.enqueue(getCategoryList(activity!!))
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Handles the category response; it shares its name with the request method, and Kotlin tells
     * them apart by the argument list.
     */
    inner class getCategoryList(context: Activity) : RetrofitResponseHandler(context) {

        override fun onStart() {

        }

        /**
         * Dismisses the current dialog before getHomePageDataFromCat shows a new one for the video
         * request.
         */
        override fun onFinish() {
            dismissDialog()
            // after the categories, load the videos of category "0"
            getHomePageDataFromCat("0")
        }

        /**
         * Parses the body into a CategoryList through a JSONObject round trip, which throws on
         * text that is not a JSON object. Status 1 adds the nested data list to the tabs, any
         * other status leaves them unchanged, and parse errors are only printed.
         */
        override fun onSuccess(content: String) {
            dismissDialog()
            try {
                Debug.e("getCategoryList #", JSONObject(content).toString())
                val data = Gson().fromJson<CategoryList>(JSONObject(content).toString(), object : TypeToken<CategoryList>() {}.type)
                if (data.status == 1) {
                    categoryAdapter.addAll(data.data!!.data)
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        /**
         * Only the dialog is closed; the tabs keep whatever they already held.
         */
        override fun onFailure(e: Throwable, content: String) {
            dismissDialog()

        }

    }


    /**
     * Shows rvUser and hides the placeholder when the adapter has at least one item, otherwise the
     * reverse; the !! throws if the RecyclerView or its adapter is missing.
     */
    private fun redfreshPlaceHolder() {
        if (view!!.findViewById<RecyclerView>(R.id.rvUser)?.adapter?.itemCount!! > 0) {
            view!!.findViewById<RecyclerView>(R.id.rvUser)?.visibility=View.VISIBLE
            view!!.findViewById<CTextView>(R.id.tvPlaceHolder)?.visibility=View.GONE
        } else {
            view!!.findViewById<RecyclerView>(R.id.rvUser)?.visibility=View.GONE
            view!!.findViewById<CTextView>(R.id.tvPlaceHolder)?.visibility=View.VISIBLE

        }

    }


    /**
     * Builds a JSON body with the category id under RequestParamsUtils.CATEGORY_ID; for example a
     * tap on a category with id "5" sends that key set to "5".
     */
    fun getHomePageDataFromCat(catId: String) {

        try {
            showDialog("")
            val params = JsonObject()
            params.addProperty(RequestParamsUtils.CATEGORY_ID, catId)
            val call = RetrofitHttpRequest.newRequestRetrofit(activity!!).create(RetrofitUrls::class.java).getVideoFromCategory(0, params)
            // The same name resolution as in getCategoryList applies: this constructs the inner
            // handler.
            call.enqueue(getHomePageDataFromCat(activity!!))
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    inner class getHomePageDataFromCat(context: Activity) : RetrofitResponseHandler(context) {

        override fun onStart() {

        }

        override fun onFinish() {
            dismissDialog()
        }

        /**
         * Status 1 hands the nested video list to the adapter, and any other status clears it. A
         * category with no videos therefore ends with zero items, and redfreshPlaceHolder then
         * shows the placeholder.
         */
        override fun onSuccess(content: String) {
            dismissDialog()
            try {
                Debug.e("getHomePageDataFromCat #", JSONObject(content).toString())
                val data = Gson().fromJson<DataList>(JSONObject(content).toString(), object : TypeToken<DataList>() {}.type)
                if (data.status == 1) {
                    homeVideoListAdapter.addAll(data.data!!.data)

                }else{
                    homeVideoListAdapter.clear()
                }
                // Runs only when parsing succeeds, so a malformed body leaves the visibility as it
                // was.
                redfreshPlaceHolder()

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        /**
         * A failed request leaves both the list contents and the placeholder state untouched.
         */
        override fun onFailure(e: Throwable, content: String) {
            dismissDialog()

        }

    }

    companion object {

        internal val LAYOUT_ID = "layoutid"

        /**
         * Packs layoutId under LAYOUT_ID and type under "type" into the arguments bundle; init
         * does not read either value.
         */
        fun newInstance(layoutId: Int, type: Int): HomeFragment {
            val homeFragment = HomeFragment()
            val args = Bundle()
            args.putInt(LAYOUT_ID, layoutId)
            args.putInt("type", type)
            homeFragment.arguments = args
            return homeFragment
        }
    }

}
