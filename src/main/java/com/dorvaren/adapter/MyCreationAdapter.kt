/*
 * Drives a RecyclerView with a fixed count of rows inflated from item_video_list, keeping no list
 * of items of its own. Each bind only wires the row's card, so a click passes the row position to
 * the EventListener from setEventListener. Nothing in a row is filled from data.
 */
package com.dorvaren.adapter

import android.content.Context
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.common.view.CTextView
import com.nostra13.universalimageloader.core.ImageLoader
import com.dorvaren.R
import com.dorvaren.utils.Utils

class MyCreationAdapter(context: Context) : RecyclerView.Adapter<MyCreationAdapter.MyViewHolder>() {

    internal var myEventAdapter: MyCreationAdapter? = null
    internal var context: Context
    private var mEventListener: EventListener? = null
    internal var isFilterable: Boolean = false
    internal var imageLoader: ImageLoader

    init {
        this.context = context
        this.imageLoader = Utils.initImageLoader(context)!!

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {


        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_video_list, parent, false)
        return MyViewHolder(v)

    }
    class MyViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val container: CardView = v.findViewById(R.id.container)
        val tvInvitationTitle: CTextView = v.findViewById(R.id.tvInvitationTitle)

    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // With no listener set, clicks are ignored; the position is the one the row had when
        // bound.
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
        // Constant count: the list always shows 25 rows, whatever has been loaded elsewhere.
        return 25
    }




    interface EventListener {
        fun onItemViewClicked(position: Int)
    }
}
