/*
 * Intercepts every child added to the grid: an exact View instance, not a subclass, gets a fixed
 * height of SPACER_DP converted to pixels before the normal add.
 */
package com.talrerel.osmose.android.util.views.layouts

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.gridlayout.widget.GridLayout

/** The menu grid: a bare View put in it is a spacer row of a fixed height, not one that fills the rest. */
class TalrerelGridLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : GridLayout(context, attrs) {
    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        // The check matches the exact class, so buttons and other View subclasses are left alone.
        // Example: at density 2.0, 12dp is 24px; the Int cast truncates, so density 1.33 gives
        // 15.96, which becomes 15.
        if (child.javaClass == View::class.java) params.height = (SPACER_DP * resources.displayMetrics.density).toInt()
        super.addView(child, index, params)
    }

    companion object {
        const val SPACER_DP = 12
    }
}
