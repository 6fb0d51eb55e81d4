/*
 * Feeds a RecyclerView with favourite entries, each row showing the picture and title of the first
 * video in that entry. add and addAll change the backing list and redraw every row.
 * onCreateViewHolder inflates item_video_list and MyViewHolder caches its child views once.
 * onBindViewHolder then fills them for each position. A card click passes the row position to the
 * EventListener, and getItem maps that position back to its Datum.
 */
package com.dorvaren.adapter

import android.content.Context
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import com.common.view.CBButtonViewM
import com.common.view.CTextView
import com.nostra13.universalimageloader.core.ImageLoader
import com.dorvaren.R
import com.dorvaren.objects.FavouriteData
import com.dorvaren.utils.Utils

class FavouriteAdapter(context: Context) : RecyclerView.Adapter<FavouriteAdapter.MyViewHolder>() {

    internal var myEventAdapter: FavouriteAdapter? = null
    internal var context: Context
    private var mEventListener: EventListener? = null
    internal var isFilterable: Boolean = false
    /**
     * Backing list for every row; getItemCount, getItem and onBindViewHolder all index into it.
     */
    private var data:  MutableList<FavouriteData.Datum>  = mutableListOf()
    internal var imageLoader: ImageLoader

    init {
        this.context = context
        // The !! throws at construction if Utils.initImageLoader returns null.
        this.imageLoader = Utils.initImageLoader(context)!!

    }
    fun add(mData: FavouriteData.Datum) {
        this.data.add(mData)
        notifyDataSetChanged()
    }

    /**
     * Replaces rather than appends: a holder of three rows given listOf(a, b) ends with exactly
     * two. If copying throws, the trace is printed and the view still refreshes with what is left.
     */
    fun addAll(mData: List<FavouriteData.Datum>) {
        clear()
        try {
            this.data.clear()
            this.data.addAll(mData)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        notifyDataSetChanged()
    }
    fun clear() {
        this.data.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {


        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_video_list, parent, false)
        return MyViewHolder(v)

    }
    fun getItem(pos:Int):FavouriteData.Datum{
        return  data[pos]
    }

    class MyViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val imgVideo: ImageView
        val container: CardView
        val btnShare: CBButtonViewM
        val tvVideoTime: CTextView
        val tvVideoDownload: CTextView
        val tvVideoShared: CTextView
        val tvVideoWatched: CTextView
        val tvVideoName : CTextView
        val llWatch: LinearLayout
        init {
            imgVideo = v.findViewById(R.id.imgVideo)
            container = v.findViewById(R.id.container)
            btnShare = v.findViewById(R.id.btnShare)
            tvVideoTime = v.findViewById(R.id.tvVideoTime)
            tvVideoDownload = v.findViewById(R.id.tvVideoDownload)
            tvVideoShared = v.findViewById(R.id.tvVideoShared)
            tvVideoWatched = v.findViewById(R.id.tvVideoWatched)
            tvVideoName = v.findViewById(R.id.tvVideoName)
            llWatch = v.findViewById(R.id.llWatch)
        }
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val mCurrentObject = data[position]
        // Only the first video of an entry is shown, so each entry needs at least one in getVideo
        // or this index throws.
        val firstVideo:FavouriteData.GetVideo = mCurrentObject.getVideo[0]
        // Both branches set the image because holders are recycled; without the fallback a reused
        // row would keep the previous entry's picture.
        if (firstVideo.image.isNotEmpty()) {
            imageLoader.displayImage(Utils.nullSafe(firstVideo.image), holder.imgVideo)
        } else {
            holder.imgVideo.setImageDrawable(context.resources.getDrawable(R.drawable.ic_launcher_background))

        }

        holder.tvVideoName.text = Utils.nullSafe(firstVideo.title)
        // The watch block and stats views of the shared layout are hidden on every bind, leaving
        // only picture and title.
        holder.llWatch.visibility = View.GONE
        holder.tvVideoDownload.visibility = View.GONE
        holder.tvVideoShared.visibility = View.GONE
        holder.tvVideoTime.visibility = View.GONE
        holder.tvVideoWatched.visibility = View.GONE
        // The position is captured when the row is bound; with no listener set the click is
        // ignored.
        holder.container.setOnClickListener {
            if (mEventListener != null) {
                mEventListener!!.onItemViewClicked(position)
            }
        }

    }

    fun setEventListener(eventListener: EventListener) {
        this.mEventListener = eventListener
    }

    override fun getItemCount(): Int {
        return data.size
    }




    interface EventListener {
        fun onItemViewClicked(position: Int)
    }
}
