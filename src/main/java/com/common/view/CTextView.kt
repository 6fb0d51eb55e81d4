package com.common.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/**
 * The app's text view, used in the layouts wherever the code reads a CTextView.
 */
class CTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle) :
        TextView(context, attrs, defStyleAttr)
