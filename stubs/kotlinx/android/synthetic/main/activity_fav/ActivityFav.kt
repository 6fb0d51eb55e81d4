// Stand-in for the kotlin-android-extensions synthetic imports of layout activity_fav
// (kotlinx.android.synthetic.main.activity_fav.*), which a compiler plugin generates and
// kotlin-maven-plugin cannot load: each view by id, looked up on every read as the plugin's
// properties are.
package kotlinx.android.synthetic.main.activity_fav

import android.app.Activity
import android.support.v7.widget.RecyclerView
import com.common.view.CTextView
import com.dorvaren.R

val Activity.rvFavourite: RecyclerView
    get() = findViewById<RecyclerView>(R.id.rvFavourite)!!

val Activity.tvFavPlaceHolder: CTextView
    get() = findViewById<CTextView>(R.id.tvFavPlaceHolder)!!
