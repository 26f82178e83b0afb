// Stand-in for ExoPlayer 2's video listener (not served here).
package com.google.android.exoplayer2.video

/**
 * Lacks ExoPlayer's onRenderedFirstFrame callback.
 */
interface VideoListener {
    fun onVideoSizeChanged(width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) = Unit
}
