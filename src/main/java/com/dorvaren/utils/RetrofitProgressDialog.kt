/*
 * Wraps a ProgressDialog that back presses and outside taps cannot close; only dismiss hides it.
 */
package com.dorvaren.utils

import android.app.ProgressDialog
import android.content.Context

/**
 * The non-cancelable progress dialog shown by BaseActivity and BaseFragment while a request runs.
 */
class RetrofitProgressDialog private constructor(context: Context) {
    private val dialog = ProgressDialog(context)

    init {
        dialog.setCancelable(false)
    }

    val isShowing: Boolean
        get() = dialog.isShowing

    fun show(msg: String) {
        dialog.setMessage(msg)
        dialog.show()
    }

    fun setMessage(msg: String) {
        dialog.setMessage(msg)
    }

    fun dismiss() {
        // Checked first, so dismissing a dialog that is not showing does nothing.
        if (dialog.isShowing)
            dialog.dismiss()
    }

    companion object {
        /**
         * Every call builds a new wrapper and dialog; none is reused.
         */
        fun getInstant(context: Context): RetrofitProgressDialog = RetrofitProgressDialog(context)
    }
}
