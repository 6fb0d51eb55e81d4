package com.common.view

import android.content.Context
import android.util.AttributeSet
import android.widget.Button

/**
 * The app's button, used in the layouts wherever the code reads a CBButtonViewM.
 */
class CBButtonViewM @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.buttonStyle) :
        Button(context, attrs, defStyleAttr)
