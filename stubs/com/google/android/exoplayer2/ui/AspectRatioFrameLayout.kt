// Stand-in for ExoPlayer 2's AspectRatioFrameLayout (not served here): a frame that fits itself
// to the aspect ratio it is given.
package com.google.android.exoplayer2.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Always fits by shrinking one side, whereas ExoPlayer's layout also offers other resize modes and
 * ignores ratio differences within one percent.
 */
class AspectRatioFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    var aspectRatio = 0f
        private set

    fun setAspectRatio(ratio: Float) {
        if (ratio != aspectRatio) {
            aspectRatio = ratio
            requestLayout()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (aspectRatio <= 0f || measuredHeight == 0) return
        var width = measuredWidth
        var height = measuredHeight
        if (width.toFloat() / height > aspectRatio) width = (height * aspectRatio).toInt() else height = (width / aspectRatio).toInt()
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        )
    }
}
