/*
 * Base activity that gives its screens shared chrome: a title, a back icon, an optional left
 * navigation drawer, a progress dialog, a reused toast and a logout prompt. onCreate creates the
 * toast and registers a local FINISH_ACTIVITY receiver, which onDestroy unregisters. confirmLogout
 * sends that broadcast, so every live BaseActivity finishes together. Subclasses must set a layout
 * containing the toolbar, imgMenu, imgBack and tvTitleText views before calling initDrawer or
 * initBack, because those views are looked up with non-null types.
 */
package com.dorvaren

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.Toast

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.common.view.CTextView
import com.mikepenz.materialdrawer.Drawer
import com.mikepenz.materialdrawer.DrawerBuilder
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem
import com.dorvaren.utils.Constant
import com.dorvaren.utils.RetrofitProgressDialog
import com.dorvaren.utils.RetrofitUrls
import com.dorvaren.utils.Utils

open class BaseActivity : AppCompatActivity() {
    /**
     * Stays null until the first showDialog call, and the reference is kept after dismissDialog.
     */
    internal var progressDialog: RetrofitProgressDialog? = null
    /**
     * Assigned only by initDrawer(true), so on screens without a drawer any access throws;
     * hideMenu catches that.
     */
    lateinit var result: Drawer

    fun setTitleText(text:String){
        try {
            // If the layout lacks tvTitleText, the exception is caught and printed and the title
            // stays unchanged.
            var tvTitleText:CTextView=findViewById(R.id.tvTitleText)

            tvTitleText.text=text
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Created once in onCreate with empty text, and both showToast overloads reuse this single
     * instance instead of making new toasts.
     */
    internal lateinit var toast: Toast
    fun showDialog(msg: String) {
        try {
            // Returns early while a dialog is already showing, so repeated calls never stack a
            // second dialog on top.
            if (progressDialog != null )
                if (progressDialog!!.isShowing)
                    return

            progressDialog = RetrofitProgressDialog.getInstant(getActivity())
            progressDialog!!.show(msg)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * With b true, this shows the menu icon and builds the drawer; with b false, it only hides the
     * icon and leaves result unassigned.
     */
    fun initDrawer(b:Boolean) {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)


        val mInflater = LayoutInflater.from(getActivity())
        // Inflated with no parent and not attached, because the drawer adds this view itself as
        // its header.
        val headerView = mInflater.inflate(R.layout.user_nav_header_main, null, false)

        if(b) {
            var imgMenu: ImageView = findViewById(R.id.imgMenu)
            imgMenu.visibility = View.VISIBLE

            Utils.isUserLoggedIn(getActivity())
            result = DrawerBuilder()
                    .withDrawerGravity(Gravity.LEFT)
                    .withActivity(this)

                    .withCloseOnClick(true)
                    .withSelectedItemByPosition(-1)
                    .withDrawerWidthDp(250)
                    .withHeader(headerView)
                    .addDrawerItems(
                            PrimaryDrawerItem().withName("Home")
                                    .withSelectable(false)
                                    .withIcon(R.drawable.ic_iconfinder___home_1904661)
                                    .withTextColor(getActivity().getResources().getColor(R.color.col_333))
                                    .withTypeface(Utils.getNormal(getActivity())),
                            PrimaryDrawerItem().withName("Likes")
                                    .withSelectable(false)
                                    .withIcon(R.drawable.ic_iconfinder___heart_1904657)
                                    .withTextColor(getActivity().getResources().getColor(R.color.col_333))
                                    .withTypeface(Utils.getNormal(getActivity())),
                            PrimaryDrawerItem().withName("Privacy Policy")
                                    .withSelectable(false)
                                    .withIcon(R.drawable.ic_iconfinder__tick_1904674)
                                    .withTextColor(getActivity().getResources().getColor(R.color.col_333))
                                    .withTypeface(Utils.getNormal(getActivity())),
                            PrimaryDrawerItem().withName("Rate Us")
                                    .withSelectable(false)
                                    .withIcon(R.drawable.ic_iconfinder___star_1904673)
                                    .withTextColor(getActivity().getResources().getColor(R.color.col_333))
                                    .withTypeface(Utils.getNormal(getActivity()))
                    )
                    .withOnDrawerItemClickListener(object : Drawer.OnDrawerItemClickListener {
                        // Positions follow the order the items were added, counting the header as
                        // 0: Home is 1, Likes 2, Privacy Policy 3, Rate Us 4. Every position
                        // returns true.
                        override fun onItemClick(view: View, position: Int, drawerItem: IDrawerItem<out Any, out RecyclerView.ViewHolder>): Boolean {

                            // position 0 is the header view
                            if (position == 0) {

                            } else if (position == 1) {
                                // Already on the home screen, so the drawer is only closed.
                                if(getActivity() is MainActivity){
                                    hideMenu(true)
                                }else {
                                    var i = Intent(getActivity(), MainActivity::class.java)
                                    // CLEAR_TOP with SINGLE_TOP brings back an existing
                                    // MainActivity in the task and pops the screens above it,
                                    // rather than stacking a new copy.
                                    i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    startActivity(i)
                                    // Finishes the current screen after the start request;
                                    // finishActivity skips MainActivity, which cannot be the case
                                    // here.
                                    finishActivity()
                                    hideMenu(true)
                                }

                            }else if (position == 2) {
                                if(getActivity() is FavouriteActivity){
                                    // hideMenu(false) does nothing, so on this path the drawer is
                                    // not closed by this call.
                                    hideMenu(false)
                                }else {
                                    var i = Intent(getActivity(), FavouriteActivity::class.java)
                                    i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    startActivity(i)
                                    // Unlike the Home branch, the current screen is not finished,
                                    // so it stays on the back stack below FavouriteActivity.
                                    hideMenu(false)
                                }

                            } else if (position == 3) {
                                val intent = Intent(Intent.ACTION_VIEW)
                                // Any installed app that handles ACTION_VIEW for this URL opens
                                // the privacy page.
                                intent.data = Uri.parse(RetrofitUrls.PRIVARCY_URL)
                                startActivity(intent)
                                hideMenu(true)
                                hideMenu(true)

                            } else if (position == 4) {
                                startActivity(Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=${getPackageName()}")))
                            }
                            return true
                        }
                    }).build()
            imgMenu.setOnClickListener(View.OnClickListener {
                // The menu icon toggles the drawer: a tap closes it when it is open and opens it
                // otherwise.
                if (result.isDrawerOpen) {
                    result.closeDrawer()
                } else {
                    result.openDrawer()
                }

            })
        }else {
            var imgMenu: ImageView = findViewById(R.id.imgMenu)
            imgMenu.visibility = View.GONE
        }
    }

    fun hideMenu(b: Boolean) {
        // Closes only when b is true; the try block covers screens where result was never built.
        if (b) {
            try {
                result.closeDrawer()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    fun dismissDialog() {
        try {
            // Dismisses but keeps the reference, so the next showDialog sees isShowing false and
            // requests a fresh dialog.
            if (progressDialog != null) {
                progressDialog!!.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun showToast(text: String, duration: Int) {
        // Posts to the UI thread, so it can be called from background callbacks; the toast must
        // already exist, which onCreate ensures.
        runOnUiThread {
            toast.setText(text)
            toast.setDuration(duration)
            toast.show()
        }
    }

    fun showToast(text: String) {
        runOnUiThread {
            toast.setText(text)
            toast.setDuration(Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    fun finishActivity() {

        // MainActivity is never finished here, so the home screen stays as the root.
        if(getActivity() !is MainActivity)
            getActivity().finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before any content is set, and subclasses set content
        // only after super.onCreate returns.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        // The starting duration does not matter, because every showToast call sets its own
        // duration.
        toast = Toast.makeText(getActivity(), "", Toast.LENGTH_LONG)
        val intentFilter = IntentFilter()

        intentFilter.addAction(Constant.FINISH_ACTIVITY)

        // Every BaseActivity registers for FINISH_ACTIVITY on the local broadcast manager, until
        // onDestroy. One broadcast therefore finishes all open screens.
        commonReciever = MyEventServiceReciever()
        val localBroadcastManager = LocalBroadcastManager.getInstance(this)
        localBroadcastManager.registerReceiver(commonReciever, intentFilter)
    }

    inner class MyEventServiceReciever : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            try {

                // A null action makes the !! assertion throw; that exception is caught and
                // printed, and the screen stays open.
                if (intent.action!!.equals(Constant.FINISH_ACTIVITY, ignoreCase = true)) {
                    this@BaseActivity.finish()
                }

            } catch (e: Exception) {
                e.printStackTrace()

            }

        }
    }

    override fun onResume() {
        super.onResume()

    }

    override fun onDestroy() {
        // Pairs with the registration in onCreate, so a destroyed screen no longer receives
        // FINISH_ACTIVITY.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(commonReciever)
        super.onDestroy()
    }

    /**
     * Assigned in onCreate before registration and used again in onDestroy to unregister the same
     * receiver.
     */
    internal lateinit var commonReciever: MyEventServiceReciever

    fun confirmLogout() {
        MaterialDialog.Builder(getActivity())
                .title(resources.getString(R.string.logout_title))
                .content(resources.getString(R.string.logout_msg))
                .positiveText(resources.getString(R.string.btn_yes))
                .negativeText(resources.getString(R.string.btn_no))
                .negativeColor(resources.getColor(R.color.primary))
                .positiveColor(resources.getColor(R.color.primary))
                .onPositive(object : MaterialDialog.SingleButtonCallback {
                    // Clears the stored credentials first and then broadcasts FINISH_ACTIVITY,
                    // which finishes every registered screen, this one included.
                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {

                        Utils.clearLoginCredetials(getActivity())
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(Intent(Constant.FINISH_ACTIVITY))

                    }
                })
                .onNegative (object : MaterialDialog.SingleButtonCallback {
                    // Empty callback: choosing No only closes the prompt and changes no state.
                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {

                    }
                })
                .build()
                .show()
    }

    fun initBack(b: Boolean) {
        var imgBack: ImageView = findViewById(R.id.imgBack)
        if (b) {
            imgBack.visibility = View.VISIBLE
            imgBack.setOnClickListener(View.OnClickListener {
                // Finishes only this screen, the same as a plain back navigation.
                finish()
            })
        } else {
            imgBack.visibility = View.GONE
        }

    }
    fun getActivity():BaseActivity {
        // Returns this BaseActivity, so code inside anonymous listener objects, where this means
        // the listener, can still reach the screen.
        return this@BaseActivity
    }

    /**
     * The same activity as getActivity(), for screens that read it as a property.
     */
    val activity: BaseActivity
        /**
         * The JvmName gives this getter its own JVM name, so it does not clash with the
         * getActivity() function of the same signature.
         */
        @JvmName("activity") get() = getActivity()

    override fun onBackPressed() {
        try {
            // If the default back handling throws, the screen is simply finished instead of
            // crashing.
            super.onBackPressed()
        }catch (e:Exception){
            finish()
        }
    }
}
