/*
 * Feeds a RecyclerView with home video entries, one DataList.Datum per row, showing picture, title
 * and counters. add and addAll change the backing list and redraw every row. onCreateViewHolder
 * inflates item_video_list into a MyViewHolder, and onBindViewHolder fills that holder from the
 * Datum at its position. A card click passes the position to the EventListener, and getItem maps
 * it back to the Datum.
 */
package com.dorvaren.adapter

import android.content.Context
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.common.view.CBButtonViewM
import com.common.view.CTextView
import com.nostra13.universalimageloader.core.ImageLoader
import com.dorvaren.R
import com.dorvaren.objects.DataList
import com.dorvaren.utils.Utils

class HomeVideoListAdapter(context: Context) : RecyclerView.Adapter<HomeVideoListAdapter.MyViewHolder>() {

    internal var myEventAdapter: HomeVideoListAdapter? = null
    internal var context: Context
    /**
     * Declared lateinit, so setEventListener must run before any row is clicked; reading it unset
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mEventListener: EventListener
    internal var isFilterable: Boolean = false
    private var data:  MutableList<DataList.Datum>  = mutableListOf()
    internal var imageLoader: ImageLoader

    init {
        this.context = context
        this.imageLoader = Utils.initImageLoader(context)!!

    }
    fun add(mData: DataList.Datum) {
        this.data.add(mData)
        notifyDataSetChanged()
    }

    /**
     * Replaces rather than appends: the list is emptied first, so two items passed in leave
     * exactly two rows. A failure while copying is printed, and the view is still refreshed.
     */
    fun addAll(mData: List<DataList.Datum>) {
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
    /**
     * Throws IndexOutOfBoundsException for a position outside 0 until getItemCount().
     */
    fun getItem(pos:Int):DataList.Datum{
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
        init {
            imgVideo = v.findViewById(R.id.imgVideo)
            container = v.findViewById(R.id.container)
            btnShare = v.findViewById(R.id.btnShare)
            tvVideoTime = v.findViewById(R.id.tvVideoTime)
            tvVideoDownload = v.findViewById(R.id.tvVideoDownload)
            tvVideoShared = v.findViewById(R.id.tvVideoShared)
            tvVideoWatched = v.findViewById(R.id.tvVideoWatched)
            tvVideoName = v.findViewById(R.id.tvVideoName)
        }
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val mCurrentObject = data[position]
        // Both branches set the image because holders are recycled; without the fallback a reused
        // row would keep the previous picture.
        if (mCurrentObject.image.isNotEmpty()) {
            imageLoader.displayImage(Utils.nullSafe(mCurrentObject.image), holder.imgVideo)
        } else {
            holder.imgVideo.setImageDrawable(context.resources.getDrawable(R.drawable.ic_launcher_background))

        }
        holder.tvVideoName.text = Utils.nullSafe(mCurrentObject.title)
        // Prefixing an empty string turns download into a String whatever its type, so it can go
        // through nullSafe into the text view.
        holder.tvVideoDownload.text = Utils.nullSafe(""+mCurrentObject.download)
        holder.tvVideoShared.text = Utils.nullSafe(mCurrentObject.share)
        // The time field shows the entry's videoId.
        holder.tvVideoTime.text = Utils.nullSafe(mCurrentObject.videoId)
        holder.tvVideoWatched.text = Utils.nullSafe(mCurrentObject.view)
        // The position is the one the row had when bound, and it is what getItem expects back.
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
