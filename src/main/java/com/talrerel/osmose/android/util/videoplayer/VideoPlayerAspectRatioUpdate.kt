/*
 * Sets the frame's aspect ratio to width times pixel ratio divided by height, e.g. 1280 by 720 at
 * 1.0 gives about 1.78; zero height gives 1.
 */
package com.talrerel.osmose.android.util.videoplayer

import com.talrerel.osmose.android.util.videoplayer.VideoPlayer.VideoViewHolder

class VideoPlayerAspectRatioUpdate(
    private val height: Int,
    private val width: Int,
    private val pixelRatio: Float
) :
    (VideoViewHolder) -> Unit {
    override fun invoke(holder: VideoViewHolder) {
        holder.frame.setAspectRatio(
            if (height == 0) 1f else width * pixelRatio / height
        )
    }
}
