package com.talrerel.osmose.android.util.views.layouts

import android.content.Context
import android.util.AttributeSet
import androidx.gridlayout.widget.GridLayout

class TalrerelGridLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : GridLayout(context, attrs)
