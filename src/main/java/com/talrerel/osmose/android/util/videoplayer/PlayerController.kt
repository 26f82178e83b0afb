/*
 * Holds a player and the progress bar that tracks it. A ControllerTask scheduled on the timer
 * posts update() to the UI thread, which copies the player's duration and position into the bar.
 * Assigning a player starts it playing as soon as it is ready.
 */
package com.talrerel.osmose.android.util.videoplayer

import android.view.View
import android.widget.ProgressBar
import com.google.android.exoplayer2.SimpleExoPlayer
import com.talrerel.osmose.android.maisonsdumonde.R
import java.util.Timer
import java.util.TimerTask

/** Plays the player it is given and shows its progress; the host dismisses the video. */
class PlayerController(view: View, val host: Host) {
    interface Host {
        fun dismiss()
    }

    var timer: Timer? = null
    var autoRestart = false
    var player: SimpleExoPlayer? = null
        set(value) {
            field = value
            // Set on each assignment, so a new player starts once it has prepared; assigning null
            // only clears the field.
            value?.playWhenReady = true
        }
    val loadingView: View = view.findViewById<View>(R.id.video_fragment_loading)!!
    private val progress: ProgressBar = view.findViewById<ProgressBar>(R.id.video_fragment_progress)!!

    fun update() {
        player?.let {
            // Both values are in milliseconds, so the bar's max and progress share one scale.
            progress.max = it.duration.toInt()
            progress.progress = it.currentPosition.toInt()
        }
    }
}

/** One controller update, posted to the UI thread. */
class ControllerTask(private val controller: PlayerController) : TimerTask() {
    override fun run() {
        // A TimerTask runs on the timer's thread; posting to the view moves the update onto the UI
        // thread, where the progress bar may be changed.
        controller.loadingView.post { controller.update() }
    }
}
