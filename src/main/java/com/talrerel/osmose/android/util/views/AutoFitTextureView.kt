/*
 * Sizes a TextureView to a given width to height ratio: setAspectRatio stores the ratio and asks
 * for a new layout, and onMeasure fits the largest box of that ratio inside the space offered.
 */
package com.talrerel.osmose.android.util.views

import android.content.Context
import android.util.AttributeSet
import android.view.TextureView

/** A TextureView that measures itself to the aspect ratio it is given, within its bounds. */
class AutoFitTextureView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextureView(context, attrs) {
    var ratioWidth = 0
        private set
    var ratioHeight = 0
        private set

    fun setAspectRatio(width: Int, height: Int) {
        // Zero is allowed and means no ratio, which measures the view to the full space offered.
        require(width >= 0 && height >= 0) { "Size cannot be negative." }
        ratioWidth = width
        ratioHeight = height
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // super still runs first; the values set below then replace what it measured.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        // All of this is integer math. Example: with 1080x1920 offered and a 4:3 ratio,
        // 1920*4/3=2560 is more than 1080, so width is the limit and the height becomes
        // 1080*3/4=810.
        if (ratioWidth == 0 || ratioHeight == 0) {
            setMeasuredDimension(width, height)
        } else if (width < height * ratioWidth / ratioHeight) {
            setMeasuredDimension(width, width * ratioHeight / ratioWidth)
        } else {
            // Otherwise height is the limit. Example: with 2000x900 offered and a 4:3 ratio, the
            // view measures 900*4/3=1200 wide by 900 high.
            setMeasuredDimension(height * ratioWidth / ratioHeight, height)
        }
    }
}
