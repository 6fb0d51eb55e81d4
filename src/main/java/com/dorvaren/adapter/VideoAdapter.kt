/*
 * Binds a list of DataList.Datum entries to rows that each hold a BetterVideoPlayer, inflated from
 * item_video. add, addAll and clear change the backing list and call notifyDataSetChanged, so
 * every visible row is bound again. On bind, the row's player gets its source URL, toolbar title,
 * favourite state and callbacks. Toolbar, container and player button events go to one optional
 * EventListener, tagged with the row's position.
 */
package com.dorvaren.adapter

import android.content.Context
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import com.halilibo.bvpkotlin.BetterVideoPlayer
import com.halilibo.bvpkotlin.VideoCallback
import com.nostra13.universalimageloader.core.ImageLoader
import com.dorvaren.R
import com.dorvaren.objects.DataList
import com.dorvaren.utils.Utils

/**
 * The context is used once at construction to build imageLoader; the !! makes construction throw
 * if Utils.initImageLoader returns null.
 */
class VideoAdapter(internal var context: Context) : RecyclerView.Adapter<VideoAdapter.MyViewHolder>() {

    /**
     * Backing list for item count, getItem and every bind; only the methods below change it.
     */
    private val data: MutableList<DataList.Datum> = arrayListOf()
    /**
     * Stays null until setEventListener is called; each forwarding site checks it, so events
     * raised before then are dropped.
     */
    private var mEventListener: EventListener? = null

    internal var myEventAdapter: VideoAdapter? = null
    internal var isFilterable = false
    internal var imageLoader: ImageLoader = Utils.initImageLoader(context)!!

    fun add(mData: DataList.Datum) {
        data.add(mData)
        notifyDataSetChanged()
    }

    /**
     * Replaces rather than appends: with 3 items, addAll of a 2-item list leaves 2. If copying
     * throws, the trace is printed and the notify still runs, so the list may show empty.
     */
    fun addAll(mData: List<DataList.Datum>) {
        clear()
        try {
            data.clear()
            data.addAll(mData)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        notifyDataSetChanged()
    }

    fun clear() {
        data.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_video, parent, false)
        return MyViewHolder(view)
    }

    /**
     * Throws for pos outside 0 until getItemCount().
     */
    fun getItem(pos: Int): DataList.Datum {
        return data[pos]
    }

    /**
     * Listeners are set again on every bind because holders are recycled. The position they
     * capture is the bind-time value, which stays current only because each mutation rebinds all
     * rows.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val videoData = data[position]

        val videoUrl = Uri.parse(videoData.video)

        holder.mBetterVideoPlayer.setSource(videoUrl)
        holder.mBetterVideoPlayer.toolbar.title = videoData.title

        // The toolbar back arrow reports a back press for this row rather than closing anything
        // itself.
        holder.mBetterVideoPlayer.toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material)
        holder.mBetterVideoPlayer.toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                if (mEventListener != null) {
                    mEventListener!!.onItemBackPressed(position)
                }
            }
        })

        holder.mBetterVideoPlayer.setFav(videoData.favourite_video)
        holder.mBetterVideoPlayer.setHideControlsOnPlay(true)

        // Of these callbacks, only onPrepared reaches the listener; the rest do nothing.
        holder.mBetterVideoPlayer.setCallback(object : VideoCallback {
            override fun onStarted(player: BetterVideoPlayer) {

            }

            override fun onPaused(player: BetterVideoPlayer) {

            }

            override fun onPreparing(player: BetterVideoPlayer) {

            }

            override fun onPrepared(player: BetterVideoPlayer) {
                if (mEventListener != null) {
                    mEventListener!!.onItemBackPrepared(position)
                }
            }

            override fun onBuffering(percent: Int) {

            }

            override fun onError(player: BetterVideoPlayer, e: Exception) {

            }

            override fun onCompletion(player: BetterVideoPlayer) {

            }

            override fun onToggleControls(player: BetterVideoPlayer, isShowing: Boolean) {

            }

        })

        // Taps on the row container are reported separately from taps on the player's own
        // controls.
        holder.container.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (mEventListener != null) {
                    mEventListener!!.onItemViewClicked(position)
                }
            }
        })

        // Like, share and download pass the holder's player on so the listener can update that
        // row's controls; the ImageButton argument is not forwarded.
        holder.mBetterVideoPlayer.setEventListener(object : BetterVideoPlayer.EventListener {
            override fun onLikeVideoClicked() {
                if (mEventListener != null) {
                    mEventListener!!.onLikeVideoClicked(position, holder.mBetterVideoPlayer)
                }
            }

            override fun onShareVideoClicked(imgDownload: ImageButton) {
                if (mEventListener != null) {
                    mEventListener!!.onShareVideoClicked(position,holder.mBetterVideoPlayer)
                }
            }

            override fun onDownloadVideoClicked(imgDownload: ImageButton) {
                if (mEventListener != null) {
                    mEventListener!!.onDownloadVideoClicked(position, holder.mBetterVideoPlayer)
                }
            }

        })
    }

    override fun getItemCount(): Int {
        return data.size
    }

    fun setEventListener(eventListener: EventListener) {
        mEventListener = eventListener
    }

    interface EventListener {
        fun onItemBackPressed(position: Int)
        fun onItemBackPrepared(position: Int)
        fun onItemViewClicked(position: Int)
        fun onLikeVideoClicked(position: Int, mBetterVideoPlayer: BetterVideoPlayer)
        fun onShareVideoClicked(position: Int, mBetterVideoPlayer: BetterVideoPlayer)
        fun onDownloadVideoClicked(position: Int, mBetterVideoPlayer: BetterVideoPlayer)
    }

    /**
     * Views are looked up once per holder, so item_video must contain both the container and bvp
     * ids.
     */
    class MyViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        val container: FrameLayout = v.findViewById(R.id.container)
        val mBetterVideoPlayer: BetterVideoPlayer = v.findViewById(R.id.bvp)
    }
}
