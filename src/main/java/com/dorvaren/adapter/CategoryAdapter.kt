/*
 * Displays category entries as cards, each showing an image and a name, and reports a tapped
 * card's position to an optional listener. Callers fill the list with add, addAll or clear, and
 * each of these redraws the whole list with notifyDataSetChanged. addAll replaces the current
 * contents instead of appending to them. Images come from the ImageLoader that Utils supplies when
 * the adapter is built.
 */
package com.dorvaren.adapter

import android.content.Context
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.common.view.CTextView
import com.nostra13.universalimageloader.core.ImageLoader
import com.dorvaren.R
import com.dorvaren.objects.CategoryList
import com.dorvaren.utils.Utils

/**
 * Adapter for the category list; reports item clicks through [EventListener].
 */
class CategoryAdapter(internal var context: Context) : RecyclerView.Adapter<CategoryAdapter.MyViewHolder>() {
    internal var isFilterable: Boolean = false
    internal var myEventAdapter: CategoryAdapter? = null
    private var data = ArrayList<CategoryList.Datum>()
    internal var imageLoader: ImageLoader

    init {
        // The !! throws at construction if Utils.initImageLoader returns null.
        imageLoader = Utils.initImageLoader(this.context)!!
    }


    fun add(mData: CategoryList.Datum) {
        data.add(mData)
        notifyDataSetChanged()
    }

    /**
     * The list is replaced, not extended: three items followed by addAll of two leaves two.
     */
    fun addAll(mData: List<CategoryList.Datum>) {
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
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_category_list, parent, false)
        return MyViewHolder(v)
    }

    fun getItem(pos: Int): CategoryList.Datum {
        return data[pos]
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val mCategoryData = data[position]
        // A null or empty image URL shows R.mipmap.icon instead. The explicit else stops a
        // recycled holder from keeping the previous item's picture.
        if (!mCategoryData.image.isNullOrEmpty()){
            imageLoader.displayImage(Utils.nullSafe(mCategoryData.image), holder.imgCat)
        }
        else{
            holder.imgCat.setImageResource(R.mipmap.icon)
        }
        holder.tvTabName!!.setText(mCategoryData.name)
        // The position is captured when the item is bound, but the listener is looked up at click
        // time, so a listener set after binding still receives clicks.
        holder.container!!.setOnClickListener {
            if (mEventListener != null)
                mEventListener!!.onItemViewClicked(position)
        }

    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Stays null until setEventListener is called, and card taps are ignored until then.
     */
    private var mEventListener: EventListener? = null

    fun setEventListener(eventListener: EventListener) {
        mEventListener = eventListener
    }

    class MyViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val imgCat = v.findViewById<ImageView>(R.id.imgCat)
        val container = v.findViewById<CardView>(R.id.container)
        val tvTabName = v.findViewById<CTextView>(R.id.tvTabName)

    }

    interface EventListener {
        fun onItemViewClicked(position: Int)
    }

}
