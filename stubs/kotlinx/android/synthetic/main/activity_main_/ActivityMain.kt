// Stand-in for the kotlin-android-extensions synthetic imports of layout activity_main_
// (kotlinx.android.synthetic.main.activity_main_.*), which a compiler plugin generates and
// kotlin-maven-plugin cannot load: each view by id, looked up on every read as the plugin's
// properties are.
package kotlinx.android.synthetic.main.activity_main_

import android.app.Activity
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import com.common.view.CTextView
import com.dorvaren.R

val Activity.rvTab: RecyclerView
    get() = findViewById<RecyclerView>(R.id.rvTab)!!

val Activity.rvUser: RecyclerView
    get() = findViewById<RecyclerView>(R.id.rvUser)!!

val Activity.refresh: SwipeRefreshLayout
    get() = findViewById<SwipeRefreshLayout>(R.id.refresh)!!

val Activity.tvPlaceHolder: CTextView
    get() = findViewById<CTextView>(R.id.tvPlaceHolder)!!
