/*
 * Shows a vertical list backed by MyCreationAdapter in rvMyCreation. onViewCreated calls init,
 * which attaches a LinearLayoutManager and a new adapter; the fragment itself loads no data into
 * the adapter and handles no clicks. newInstance stores layoutId and type in the arguments bundle
 * under the same keys HomeFragment uses.
 */
package com.dorvaren.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dorvaren.R
import com.dorvaren.adapter.MyCreationAdapter

class MyCreationFragment : BaseFragment() {

    internal var type: Int = 0
    internal lateinit var mLayoutManager: RecyclerView.LayoutManager
    lateinit var myCreationAdapter: MyCreationAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.my_creation_fragment, container, false)
    }


    /**
     * Relies on onViewCreated having run so that view!! is non-null; activity!! requires the
     * fragment to be attached.
     */
    private fun init() {
        mLayoutManager = LinearLayoutManager(activity)
        view!!.findViewById<RecyclerView>(R.id.rvMyCreation)?.layoutManager = mLayoutManager
        myCreationAdapter = MyCreationAdapter(activity!!)
        view!!.findViewById<RecyclerView>(R.id.rvMyCreation)?.adapter = myCreationAdapter
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    companion object {

        internal val LAYOUT_ID = "layoutid"

        /**
         * Stores both values in the arguments bundle only; the type field keeps its default of 0
         * unless other code sets it.
         */
        fun newInstance(layoutId: Int, type: Int): MyCreationFragment {
            val fragment = MyCreationFragment()
            val args = Bundle()
            args.putInt(LAYOUT_ID, layoutId)
            args.putInt("type", type)
            fragment.arguments = args
            return fragment
        }
    }

}
