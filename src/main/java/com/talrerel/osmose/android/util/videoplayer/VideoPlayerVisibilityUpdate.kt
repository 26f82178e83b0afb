/*
 * Applied on each player state change, it makes the video surface visible once the state is ready
 * and never hides it again.
 */
package com.talrerel.osmose.android.util.videoplayer

import android.view.View
import com.google.android.exoplayer2.Player
import com.talrerel.osmose.android.util.videoplayer.VideoPlayer.VideoViewHolder

class VideoPlayerVisibilityUpdate(private val state: Int) :
    (VideoViewHolder) -> Unit {
    override fun invoke(holder: VideoViewHolder) {
        if (holder.surfaceView.visibility != View.VISIBLE && state == Player.STATE_READY)
            holder.surfaceView.visibility = View.VISIBLE
    }
}
