/*
 * Provides shared fragment helpers: up-navigation from the home menu item, a reusable toast, a
 * title setter, and one progress dialog that can be shown, updated and dismissed. The toast is
 * created in onActivityCreated, so showToast must not run before that. showDialog does nothing
 * while a dialog is already showing, so one dismissDialog closes it. Most helpers catch any
 * exception and print it instead of throwing.
 */
package com.dorvaren.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.NavUtils
import android.view.MenuItem
import android.widget.Toast

import com.common.view.CTextView
import com.dorvaren.R
import com.dorvaren.utils.RetrofitProgressDialog

open class BaseFragment : Fragment() {

    internal lateinit var toast: Toast

    internal var progressDialog: RetrofitProgressDialog? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // One Toast is built here and reused, and showToast only changes its text and duration.
        toast = Toast.makeText(activity, "", Toast.LENGTH_LONG)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The home item is the action bar up arrow, and returning true marks the event as handled.
        if (item != null && item.itemId == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(activity!!)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    fun showToast(text: String, duration: Int) {
        // Posting to the UI thread lets callers on other threads, such as network callbacks, show
        // a toast.
        activity!!.runOnUiThread(object : Runnable {
            override fun run() {
                toast.setText(text)
                toast.setDuration(duration)
                toast.show()
            }
        })
    }

    fun showToast(text: String) {
        activity!!.runOnUiThread(object : Runnable {
            override fun run() {
                toast.setText(text)
                toast.setDuration(Toast.LENGTH_SHORT)
                toast.show()
            }
        })
    }

    fun setTitleText(text: String) {
        try {
            // If the view is null or has no tvTitleText, the exception is printed and the title
            // stays as it was.
            val tvTitleText = view!!.findViewById<CTextView>(R.id.tvTitleText)
            tvTitleText.setText(text)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun showDialog(msg: String) {
        try {
            // A second call while a dialog is showing returns early, so dialogs do not stack and
            // the shown message is kept.
            if (progressDialog != null && progressDialog!!.isShowing) {
                return
            }

            progressDialog = RetrofitProgressDialog.getInstant(activity!!)
            progressDialog!!.show(msg)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun setMessage(msg: String) {
        try {
            // Throws before the first showDialog, because progressDialog is null until then. The
            // exception is caught and only printed.
            progressDialog!!.setMessage(msg)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun dismissDialog() {
        try {
            // The null check makes this a no-op before the first showDialog, so it can run more
            // than once.
            if (progressDialog != null)
                progressDialog!!.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
