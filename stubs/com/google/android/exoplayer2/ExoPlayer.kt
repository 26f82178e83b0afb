// Stand-in for ExoPlayer 2, which no registry here serves: only the members that VideoPlayer
// calls. Playback goes to android.media.MediaPlayer; its states, video size and errors come back
// through ExoPlayer's listener types.
package com.google.android.exoplayer2

import android.content.Context
import android.media.MediaPlayer
import android.view.SurfaceView
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultAllocator
import com.google.android.exoplayer2.video.VideoListener
import java.io.IOException

object C {
    const val LENGTH_UNSET = -1
}

class ExoPlaybackException(cause: Throwable) : Exception(cause)

interface Player {
    interface EventListener {
        fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) = Unit
        fun onPlayerError(error: ExoPlaybackException) = Unit
    }

    companion object {
        const val STATE_IDLE = 1
        const val STATE_BUFFERING = 2
        const val STATE_READY = 3
        const val STATE_ENDED = 4
    }
}

/** Buffer settings: kept as given, MediaPlayer buffers by itself. */
class DefaultLoadControl private constructor(val builder: Builder) {
    class Builder {
        var allocator: DefaultAllocator? = null
        var bufferDurationsMs = IntArray(4)
        var targetBufferBytes = C.LENGTH_UNSET
        var prioritizeTime = false

        fun setAllocator(allocator: DefaultAllocator) = apply { this.allocator = allocator }
        fun setBufferDurationsMs(min: Int, max: Int, playback: Int, rebuffer: Int) =
            apply { bufferDurationsMs = intArrayOf(min, max, playback, rebuffer) }
        fun setTargetBufferBytes(bytes: Int) = apply { targetBufferBytes = bytes }
        fun setPrioritizeTimeOverSizeThresholds(prioritize: Boolean) = apply { prioritizeTime = prioritize }
        fun createDefaultLoadControl() = DefaultLoadControl(this)
    }
}

class SimpleExoPlayer private constructor(private val context: Context) {
    private val mediaPlayer = MediaPlayer()
    private val listeners = ArrayList<Player.EventListener>()
    private val videoListeners = ArrayList<VideoListener>()
    private var state = Player.STATE_IDLE
    private var startPosition = 0L

    class Builder(private val context: Context) {
        /**
         * The load control is ignored here, unlike ExoPlayer, where the built player takes its
         * buffering settings from it.
         */
        fun setLoadControl(loadControl: DefaultLoadControl) = this
        fun build() = SimpleExoPlayer(context)
    }

    var playWhenReady = false
        set(value) {
            field = value
            if (state == Player.STATE_READY) if (value) mediaPlayer.start() else mediaPlayer.pause()
            report(state)
        }

    val currentPosition: Long
        get() = if (state == Player.STATE_READY || state == Player.STATE_ENDED) mediaPlayer.currentPosition.toLong() else startPosition

    val duration: Long
        get() = if (state == Player.STATE_IDLE || state == Player.STATE_BUFFERING) 0L else mediaPlayer.duration.toLong()

    fun addListener(listener: Player.EventListener) = listeners.add(listener)
    fun addVideoListener(listener: VideoListener) = videoListeners.add(listener)

    fun seekTo(positionMs: Long) {
        startPosition = positionMs
        if (state == Player.STATE_READY || state == Player.STATE_ENDED) {
            mediaPlayer.seekTo(positionMs.toInt())
            report(Player.STATE_READY)
            if (playWhenReady) mediaPlayer.start()
        }
    }

    fun prepare(source: ProgressiveMediaSource) {
        mediaPlayer.setOnPreparedListener {
            if (startPosition > 0) it.seekTo(startPosition.toInt())
            // Rotation and pixel ratio are always reported as 0 and 1f here, whereas ExoPlayer
            // passes the video's own values.
            videoListeners.forEach { l -> l.onVideoSizeChanged(it.videoWidth, it.videoHeight, 0, 1f) }
            report(Player.STATE_READY)
            if (playWhenReady) it.start()
        }
        mediaPlayer.setOnCompletionListener { report(Player.STATE_ENDED) }
        mediaPlayer.setOnInfoListener { _, what, _ ->
            when (what) {
                MediaPlayer.MEDIA_INFO_BUFFERING_START -> report(Player.STATE_BUFFERING)
                MediaPlayer.MEDIA_INFO_BUFFERING_END -> report(Player.STATE_READY)
            }
            false
        }
        mediaPlayer.setOnErrorListener { _, what, extra ->
            val error = ExoPlaybackException(IOException("MediaPlayer error $what ($extra) for ${source.uri}"))
            ArrayList(listeners).forEach { it.onPlayerError(error) }
            report(Player.STATE_IDLE)
            true
        }
        try {
            mediaPlayer.setDataSource(context, source.uri)
            report(Player.STATE_BUFFERING)
            mediaPlayer.prepareAsync()
        } catch (e: Exception) {
            ArrayList(listeners).forEach { it.onPlayerError(ExoPlaybackException(e)) }
            report(Player.STATE_IDLE)
        }
    }

    fun setVideoSurfaceView(surfaceView: SurfaceView) = mediaPlayer.setDisplay(surfaceView.holder)

    fun release() {
        state = Player.STATE_IDLE
        mediaPlayer.release()
    }

    private fun report(newState: Int) {
        state = newState
        ArrayList(listeners).forEach { it.onPlayerStateChanged(playWhenReady, newState) }
    }
}
