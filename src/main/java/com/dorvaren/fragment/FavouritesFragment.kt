/*
 * Lists the device's favourite entries, fetched from the server, in a RecyclerView. Once the view
 * exists, init attaches a linear layout manager and FavouriteAdapter, sets a tap listener that
 * opens VideoPlayActivity, and starts the request. The inner handler parses the JSON reply with
 * Gson, fills or clears the adapter, and then switches between the list and a placeholder text by
 * item count. The progress dialog from BaseFragment is shown before the request is queued and
 * dismissed on success, finish or failure.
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
import com.dorvaren.adapter.FavouriteAdapter
import com.dorvaren.objects.FavouriteData
import com.dorvaren.utils.Debug
import com.dorvaren.utils.RequestParamsUtils
import com.dorvaren.utils.RetrofitHttpRequest
import com.dorvaren.utils.RetrofitResponseHandler
import com.dorvaren.utils.RetrofitUrls
import com.dorvaren.utils.Utils

import org.json.JSONObject

class FavouritesFragment : BaseFragment() {


    internal lateinit var mLayoutManager: RecyclerView.LayoutManager

    lateinit var favouriteAdapter: FavouriteAdapter
    internal var type: Int = 0

    companion object {
        internal var LAYOUT_ID: String = "layoutid"
            private set

        /**
         * Puts layoutId and type in the arguments bundle, which the framework keeps when it
         * recreates the fragment.
         */
        fun newInstance(layoutId: Int, type: Int): FavouritesFragment {
            val fragment = FavouritesFragment()
            val bundle = Bundle()
            bundle.putInt(LAYOUT_ID, layoutId)
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.favourites_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // init reads view, so it must run here, where the view already exists.
        init()
    }

    private fun init() {
        mLayoutManager = LinearLayoutManager(activity)

        view!!.findViewById<RecyclerView>(R.id.rvFavourite)?.let { it.setLayoutManager(mLayoutManager)
        }

        // The adapter must be set before the listener and before the fetch, because onSuccess
        // writes to it.
        favouriteAdapter = FavouriteAdapter(activity!!)
        view!!.findViewById<RecyclerView>(R.id.rvFavourite)?.let { it.setAdapter(favouriteAdapter)
        }

        favouriteAdapter.setEventListener(object : FavouriteAdapter.EventListener {
            override fun onItemViewClicked(position: Int) {
                var data: FavouriteData.Datum =  favouriteAdapter.getItem(position)
                // Plays the first video of the tapped item and passes its title. onSuccess lists
                // only items that have one.
                startActivity(Intent(this@FavouritesFragment.activity, VideoPlayActivity::class.java).putExtra("url", data.getVideo[0].video).putExtra("videoName", data.getVideo[0].title))
            }
        })
        // The fetch runs every time the view is created, for example when the fragment comes back
        // from the back stack.
        getFavouriteData()
    }

    fun getFavouriteData() {
        try {
            // An empty message is passed, and an already showing dialog is reused.
            showDialog("")
            val params = JsonObject()
            // The request body carries only the device id under RequestParamsUtils.DEVICE_ID.
            params.addProperty(RequestParamsUtils.DEVICE_ID, Utils.getDeviceId(activity!!))

            val call = RetrofitHttpRequest.newRequestRetrofit(activity!!).create(RetrofitUrls::class.java).getFavouriteData(0, params)
            // getFavouriteData(activity!!) builds the inner handler class, which has the same name
            // as this method. It does not call this method again. enqueue returns at once, and the
            // handler gets the reply later.
            call.enqueue(getFavouriteData(activity!!))
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * It is an inner class, so it can reach favouriteAdapter and the dialog helpers of this
     * fragment.
     */
    internal inner class getFavouriteData(context: Activity) : RetrofitResponseHandler(context) {
        override fun onStart() {

        }

        override fun onSuccess(content: String) {
            dismissDialog()
            try {
                // If content is not a JSON object, the parse throws and the catch below prints it.
                // The list and placeholder are then left unchanged.
                Debug.e("getFavouriteData #", JSONObject(content).toString())
                var favouriteData: FavouriteData = Gson().fromJson<FavouriteData>(JSONObject(content).toString(), object : TypeToken<FavouriteData>() {}.type);
                // Only status 1 fills the list, with the entries that have a video. Any other
                // status empties it, and the placeholder text then shows.
                if (favouriteData.status == 1) {
                    // For example, from three entries, one with null getVideo, one with an empty
                    // list and one with a video, only the last is added. If data is null, the !!
                    // throws, the error is printed, and the placeholder is not refreshed.
                    favouriteAdapter.addAll(favouriteData.data!!.data.filter { !it.getVideo.isNullOrEmpty() })
                } else {
                    favouriteAdapter.clear()
                }
                redfreshPlaceHolder()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * The dialog may already be gone after onSuccess. The null check in dismissDialog covers
         * repeated calls.
         */
        override fun onFinish() {
            dismissDialog()
        }

        /**
         * On failure the list and placeholder stay as they were, and only the dialog is closed.
         */
        override fun onFailure(e: Throwable, content: String) {
            dismissDialog()
        }
    }

    private fun redfreshPlaceHolder() {
        // The choice uses the adapter's item count. With 0 items the list is hidden and the
        // placeholder shown, and with 1 or more it is the other way round.
        if (view!!.findViewById<RecyclerView>(R.id.rvFavourite)!!.getAdapter()!!.getItemCount() > 0) {
            view!!.findViewById<RecyclerView>(R.id.rvFavourite)!!.setVisibility(View.VISIBLE)
            view!!.findViewById<CTextView>(R.id.tvFavPlaceHolder)!!.setVisibility(View.GONE)
        } else {
            view!!.findViewById<RecyclerView>(R.id.rvFavourite)!!.setVisibility(View.GONE)
            view!!.findViewById<CTextView>(R.id.tvFavPlaceHolder)!!.setVisibility(View.VISIBLE)
        }
    }
}
