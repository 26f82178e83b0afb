/*
 * Plays one progressive video, read from the fragment arguments, through an ExoPlayer that draws
 * on a SurfaceView. It reports attach, detach and hide to a Listener, which is the activity or
 * else the parent fragment. The player and its VideoCache-backed source are built in onResume and
 * torn down by release in onPause and onDestroy. The position is kept in savedPosition, so a
 * rebuilt player seeks back to it, and it survives recreation through the saved state. A
 * PlayerController created with the view gets the player, an auto-restart flag and a 500 ms Timer
 * task while resumed. Player callbacks drive surface visibility, frame aspect ratio, the loading
 * fade and the end-of-video loop or dismissal.
 */
package com.talrerel.osmose.android.util.videoplayer

import android.content.Context
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.upstream.DefaultAllocator
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.video.VideoListener
import com.talrerel.common.android.network.connectivity.Connectivity
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.app.App
import com.talrerel.osmose.android.maisonsdumonde.R
import com.talrerel.osmose.android.util.AnimationType
import com.talrerel.osmose.android.util.ViewAnimator
import com.talrerel.osmose.android.util.ViewUtils
import com.talrerel.osmose.android.util.screen.ScreenAwakeManager
import com.talrerel.osmose.android.util.holders.BaseViewHolder
import com.talrerel.osmose.core.datalayer.DataLayerCache
import com.talrerel.osmose.core.datalayer.cached.VersionData
import com.talrerel.osmose.core.feedback.reports.Feedback
import com.talrerel.osmose.core.feedback.reports.LogMessage
import com.talrerel.osmose.core.feedback.reports.LogMessageWriter
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import core.base.analytics.AnalyticsHub
import java.io.File
import java.util.Timer

/**
 * The SurfaceHolder callbacks are empty hooks; the player is handed the SurfaceView directly in
 * onResume.
 */
@Suppress("DEPRECATION")
class VideoPlayer :
    BaseFragment<VideoPlayer.VideoViewHolder>(),
    SurfaceHolder.Callback,
    PlayerController.Host,
    Player.EventListener,
    VideoListener {
    /**
     * Set from the arguments in onCreate; a missing argument makes the cast there throw.
     */
    private var video: Video? = null
    /**
     * Playback position in ms, captured by release, restored by the next player build and carried
     * through the saved instance state.
     */
    private var savedPosition = 0L

    /**
     * Built on first use, which is when onResume first creates the cache factory.
     */
    private val bandwidthMeter = lazy { DefaultBandwidthMeter.Builder(context).build() }

    /**
     * Non-null only from a resume that builds it until the next release.
     */
    private var player: SimpleExoPlayer? = null

    private var controller: PlayerController? = null
    /**
     * Created lazily in onResume and dropped by both release and onDetach; release also frees its
     * cache when one was created.
     */
    private var cacheFactory: VideoCache? = null
    private var listener: Listener? = null

    override fun createViewHolder(root: View) = VideoViewHolder(root)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Cleared first so a listener from an earlier attachment is not kept; the activity wins
        // over the parent fragment when both qualify.
        listener = null
        when {
            context is Listener -> listener = context
            parentFragment is Listener -> listener = parentFragment as Listener
        }
        listener?.onVideoPlayerAttached(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        video = requireArguments().getSerializable(KEY_VIDEO) as Video
        // Only a recreated fragment restores the position; a fresh one starts at 0.
        savedInstanceState?.let { savedPosition = it.getLong(KEY_SAVED_POSITION, 0L) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // A null container makes this throw. The container is forced visible so the player can
        // show even if it was hidden.
        container!!
        if (container.visibility != View.VISIBLE) {
            container.visibility = View.VISIBLE
        }
        return inflateView(inflater, container, savedInstanceState, R.layout.video_fragment).also {
            // The controller wraps this view's root and lives as long as the view; it gets a
            // player only once onResume builds one.
            withViewHolder {
                it.surfaceView.holder.addCallback(this)
                controller = PlayerController(it.root, this)
            }
        }
    }

    override fun onDestroy() {
        // Frees the player and cache if they are still held when the fragment is destroyed.
        release()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // onPause and onResume dereference the controller with !!, so they rely on a view existing
        // whenever they run.
        controller = null
    }

    override fun onDetach() {
        listener?.onVideoPlayerDetached(this)
        listener = null
        cacheFactory = null
        super.onDetach()
    }

    override fun onPause() {
        super.onPause()

        // Outside store mode the keep-screen-on flag is cleared straight away.
        if (!Model.controller().isStoreModeEnabled()) {
            with(requireActivity()) {
                this.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }

        // Stops the 500 ms controller task started in onResume before the player is released, so
        // it stops polling the player.
        val playerController = controller!!
        playerController.timer!!.cancel()
        playerController.timer!!.purge()
        playerController.timer = null
        release()

        val activity = requireActivity()
        // Marks playback stopped, then clears keep-screen-on only if the shared policy no longer
        // requires it for the remaining keep-awake requests.
        ScreenAwakeManager.isVideoPlaying = false
        if (!ScreenAwakeManager.policy.keepsScreenOn(ScreenAwakeManager.keepAwakeRequests, activity)) {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    override fun onResume() {
        super.onResume()

        App.screenAwakeManager.keepScreenOn(requireActivity())

        with(requireActivity()) {
            this.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        // A player is built only when none exists, that is on first resume or after onPause
        // released it.
        if (player == null) {
            val builder = SimpleExoPlayer.Builder(requireContext())
            DefaultLoadControl.Builder()
                .apply {
                    // Buffers use 64 KiB segments and hold 20 to 60 s of media, needing 10 s to
                    // start and 10 s to resume after a rebuffer; with no byte target, the time
                    // thresholds decide.
                    this.setAllocator(DefaultAllocator(true, BUFFER_SEGMENT_SIZE))
                    this.setBufferDurationsMs(
                        MIN_BUFFER_MS,
                        MAX_BUFFER_MS,
                        BUFFER_FOR_PLAYBACK_MS,
                        BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS
                    )
                    this.setTargetBufferBytes(C.LENGTH_UNSET)
                    this.setPrioritizeTimeOverSizeThresholds(true)
                }
                .createDefaultLoadControl().also { builder.setLoadControl(it) }
            player =
                builder
                    .build()
                    .apply {
                        addListener(this@VideoPlayer)
                        addVideoListener(this@VideoPlayer)
                        // Seeks to the position saved by release or restored in onCreate, before
                        // the media is prepared.
                        seekTo(savedPosition)
                        needsPrepare = true
                        controller!!.player = this
                    }
            if (needsPrepare) {
                // Reused across resumes unless release or onDetach has dropped it.
                if (cacheFactory == null) {
                    cacheFactory = VideoCache(
                        requireContext(),
                        bandwidthMeter.value
                    )
                }
                // A progressive source reading through the cache factory, so the media at the
                // video URI is fetched via VideoCache.
                player!!.prepare(
                    ProgressiveMediaSource
                        .Factory(cacheFactory, DefaultExtractorsFactory())
                        .createMediaSource(video!!.uri.value)
                )
                needsPrepare = false
            }
            // Video renders straight onto the layout's SurfaceView.
            withViewHolder { player?.setVideoSurfaceView(it.surfaceView) }
        }
        // The explicit argument wins, then a true resource default, else store mode; for example,
        // no argument, a false resource and store mode on gives true.
        controller!!.autoRestart =
            requireArguments().run {
                when {
                    this.containsKey(KEY_AUTO_RESTART) -> getBoolean(KEY_AUTO_RESTART)
                    resources.getBoolean(R.bool.video_auto_restart) -> true
                    else -> Model.controller().isStoreModeEnabled()
                }
            }
        val playerController = controller!!
        val timer = Timer()
        playerController.timer = timer
        // Runs at once and then every 500 ms on the Timer thread until onPause cancels it.
        timer.schedule(ControllerTask(playerController), 0L, 500L)
        val currentVideo = video
        // Warns only for a video not stored locally while offline; playback is still attempted.
        if (currentVideo != null && !currentVideo.isStored.value && !Connectivity.isConnected(requireContext()))
            Toast.makeText(context, getString(R.string.no_connection_for_video), Toast.LENGTH_LONG).show()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong(KEY_SAVED_POSITION, savedPosition)
    }

    override fun onPlayerStateChanged(
        playWhenReady: Boolean,
        playbackState: Int
    ) {
        // Reveals the surface once the player reports ready.
        withViewHolder(
            VideoPlayerVisibilityUpdate(
                state = playbackState
            )
        )
        if (playbackState == Player.STATE_READY)
            App.screenAwakeManager.keepScreenOn(requireActivity())

        val playerController = controller!!
        // The loading indicator shows only while buffering, meaning any state other than idle,
        // ready or ended.
        val showLoading = when (playbackState) {
            Player.STATE_IDLE, Player.STATE_READY -> false
            Player.STATE_ENDED -> {
                // At the end the video loops from 0 when auto-restart is on; otherwise the
                // fragment dismisses itself through the host.
                if (playerController.autoRestart) {
                    playerController.player?.let {
                        it.seekTo(0L)
                        it.playWhenReady = true
                    }
                } else {
                    playerController.host.dismiss()
                }
                false
            }
            else -> true
        }
        // Any running fade is cancelled before the new one starts, so fades do not stack.
        ViewUtils.cancelAnimation(playerController.loadingView)
        ViewAnimator(
            playerController.loadingView,
            if (showLoading) AnimationType.ALPHA_IN else AnimationType.ALPHA_OUT,
            null
        ).start()
    }

    override fun onPlayerError(error: ExoPlaybackException) {
        val message = StringBuilder(100)
        message.append("Error during video playback, ")
        if (video == null) {
            message.append("video was null")
        } else {
            message.append("url : ")
            message.append(video!!.uri.value)
        }
        // Errors without a cause are not reported, and the message built above goes unused.
        if (error.cause == null) return
        addExceptionToFeedback(message.toString(), error.cause!!)
    }

    /**
     * Log the fact that the video couldn't be displayed in the feedback layer
     */
    private fun addExceptionToFeedback(log: String, exc: Throwable) {
        // Reported at silent level; the issue joins the fragment's feedback collection when there
        // is one, otherwise it is sent directly.
        val issue = Feedback.Issue(Feedback.Level.SILENT, exc)
        val writeLogs: (ArrayList<String>) -> Unit = LogMessageWriter(LogMessage(log))
        // Attaching the logs is best effort and must not prevent the report
        try {
            val logs = ArrayList<String>()
            writeLogs(logs)
            AnalyticsHub.getInstance().addLogs(logs)
        } catch (e: Throwable) {
        }
        feedback?.add(issue) ?: issue.send()
    }

    override fun dismiss() {
        // A hide action from the listener replaces the default fade. Otherwise the container fades
        // out, and the fragment is hidden and released when the animation ends. In both paths
        // onHideFinished is called immediately, not after the fade.
        listener?.getHideAction()?.also {
            it()
            listener?.onHideFinished()
        } ?: requireView().let { view ->
            ViewAnimator(view.parent as ViewGroup, AnimationType.ALPHA_OUT, null).apply {
                onAnimationEnd = { hideFragment { release() } }
            }.start()
            listener?.onHideFinished()
        }
    }

    override fun onVideoSizeChanged(
        width: Int,
        height: Int,
        unappliedRotationDegrees: Int,
        pixelWidthHeightRatio: Float
    ) {
        // Passed height first to match the update's constructor order.
        withViewHolder(
            VideoPlayerAspectRatioUpdate(
                height,
                width,
                pixelWidthHeightRatio
            )
        )
    }

    override fun surfaceChanged(
        surfaceHolder: SurfaceHolder,
        format: Int,
        width: Int,
        height: Int
    ) {
        // Do nothing.
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
    }

    @Suppress("DEPRECATION")
    fun release() {
        // The position is read before release so the next player can seek back to it.
        player?.also {
            savedPosition = it.currentPosition
            it.release()
        }
        player = null

        cacheFactory?.also {
            // Frees the cache only if VideoCache created it, and resets the flag so a second
            // release does not free it again.
            if (it.isCacheCreated) {
                it.simpleCache.release()
                it.isCacheCreated = false
            }
        }
        cacheFactory = null
    }

    /**
     * True only between building a player and preparing it within the same onResume.
     */
    private var needsPrepare = false

    class VideoViewHolder(root: View) : BaseViewHolder(root) {
        val frame by lazy { findView(R.id.video_fragment_frame) as AspectRatioFrameLayout }
        val surfaceView by lazy { findView(R.id.video_fragment_surface_view) as SurfaceView }
    }

    interface Listener {

        fun onVideoPlayerAttached(videoPlayer: VideoPlayer)
        fun onVideoPlayerDetached(videoPlayer: VideoPlayer)

        /**
         * Returning null lets the fragment fade out its container itself.
         */
        fun getHideAction(): (() -> Unit)?
        fun onHideFinished()
    }

    companion object {

        private const val KEY_VIDEO = "VideoFragmentVideoKey"
        private const val KEY_AUTO_RESTART = "VideoFragmentAutoRestartKey"
        private const val KEY_SAVED_POSITION = "VideoFragmentSavedPositionKey"
        const val FRAGMENT_TAG = "VideoFragmentTag"

        private const val BUFFER_SEGMENT_SIZE = 65536
        private const val MIN_BUFFER_MS = 20000
        private const val MAX_BUFFER_MS = 60000
        private const val BUFFER_FOR_PLAYBACK_MS = 10000
        private const val BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS = 10000

        fun addVideoFragment(
            fragmentManager: FragmentManager,
            container: View,
            videoUrl: String,
            autoRestart: Boolean?
        ) {
            // Adds the fragment once per manager, keyed by FRAGMENT_TAG; the container fades in
            // either way.
            if (fragmentManager.findFragmentByTag(FRAGMENT_TAG) == null) {
                fragmentManager
                    .beginTransaction()
                    .add(
                        container.id,
                        VideoPlayer()
                            .apply {
                                this.arguments = Bundle()
                                    .apply {
                                        this.putSerializable(
                                            KEY_VIDEO,
                                            Video(videoUrl)
                                        )
                                        // A null flag leaves the key out, so onResume falls back
                                        // to the resource default and store mode.
                                        autoRestart
                                            ?.let { this.putBoolean(KEY_AUTO_RESTART, autoRestart) }
                                    }
                            },
                        FRAGMENT_TAG
                    )
                    .commit()
            }
            ViewAnimator(container, AnimationType.ALPHA_IN, null).start()
        }

        /**
         * In store mode, a file named by local_video_name in the public DCIM folder is used if it
         * exists. Otherwise the version data's video URL is used when the introductive video is
         * enabled. Blank results become null, so a disabled feature with no local file yields
         * null.
         */
        fun getVideoUrl(context: Context): String? {
            var videoUrl: String? = null
            if (Model.controller().isStoreModeEnabled()) {
                context.getString(R.string.local_video_name).let { fileName ->
                    if (fileName.isNotBlank()) {
                        videoUrl =
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)?.let {
                                File(it, fileName)
                                    .let { if (it.exists()) it.absolutePath else null }
                            }
                    }
                }
            }
            if (videoUrl == null) {
                videoUrl =
                    (DataLayerCache.instance!!.get(DataLayerCache.Key.VERSION) as VersionData)
                        .let {
                            if (ModelConfiguration.isIntroductiveVideoEnabled)
                                it.get().videoUrl
                            else ""
                        }
            }
            return videoUrl?.takeIf { it.isNotBlank() }
        }
    }
}
