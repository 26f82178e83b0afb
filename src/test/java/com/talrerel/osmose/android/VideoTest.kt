/*
 * Robolectric tests of the VideoPlayer fragment and of the LifecycleRunAction and PendingAddAction
 * helpers. Videos are declared to ShadowMediaPlayer before the activity starts, and the player
 * fragment is found by its tag. idle() or ShadowLooper advances the clock so that preparation and
 * completion callbacks run. The tests cover playing and dismissing the intro, looping, adding only
 * one player, reporting errors, the frame's aspect ratio, the offline warning, how the video URL
 * is chosen, and when queued lifecycle callbacks run.
 */
package com.talrerel.osmose.android

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Environment
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.FragmentManager
import app.presentation.screens.ScreenHost
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import app.ui.listeners.LifecycleRunAction
import app.ui.listeners.PendingAddAction
import com.talrerel.osmose.android.activities.MainActivity
import com.talrerel.osmose.android.activities.fragments.ScreenshotatorFragment
import com.talrerel.osmose.android.maisonsdumonde.R
import com.talrerel.osmose.android.util.videoplayer.VideoPlayer
import com.talrerel.osmose.core.feedback.reports.Feedback
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import core.base.analytics.AnalyticsHub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class VideoTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The raw intro resource URL that the tests expect VideoPlayer to play when the app starts.
     */
    private val intro = "android.resource://${app.packageName}/raw/intro"

    /** The device knows the video: 2 s long, ready at once. */
    private fun knownVideo(url: String = intro) = ShadowMediaPlayer.addMediaInfo(
        DataSource.toDataSource(app, Uri.parse(url)), ShadowMediaPlayer.MediaInfo(2000, 0)
    )

    /** Starts the app with the intro video known to the device, and lets its player come in. */
    private fun startWithIntro(): MainActivity {
        knownVideo()
        // idle() drains the main looper, so the player fragment's pending work has run before the
        // activity is returned.
        return startScreen(null).get().also { idle() }
    }

    private fun MainActivity.player() = supportFragmentManager.findFragmentByTag(VideoPlayer.FRAGMENT_TAG) as VideoPlayer?

    /** Takes the intro's player away and adds one for url. */
    private fun playInstead(activity: MainActivity, url: String, autoRestart: Boolean?) {
        // commitNow removes the old player synchronously; without that, addVideoFragment would
        // still find a player, and aSecondAddAddsNoSecondPlayer shows that an existing player
        // blocks a new one.
        activity.player()?.let { activity.supportFragmentManager.beginTransaction().remove(it).commitNow() }
        VideoPlayer.addVideoFragment(activity.supportFragmentManager, activity.overlayContainer(), url, autoRestart)
    }

    /** The app's settings with the store mode switched on. */
    private fun storeMode(): Context {
        // Only R.bool.store_mode is forced true; every other boolean, and everything else about
        // the app context, is left as it is.
        val resources = object : Resources(app.assets, app.resources.displayMetrics, app.resources.configuration) {
            override fun getBoolean(id: Int) = id == R.bool.store_mode || app.resources.getBoolean(id)
        }
        return object : ContextWrapper(app) {
            override fun getResources() = resources
        }
    }

    @Test
    fun theStartPlaysTheIntroVideoKeepingTheScreenOnThenDismissesItAtItsEnd() {
        val activity = startWithIntro()
        val player = activity.player()!!
        val surface = player.requireView().requireViewById<View>(R.id.video_fragment_surface_view)
        assertEquals(View.VISIBLE, surface.visibility)
        // The keep-screen-on flag is one bit in the window attributes' flags, so it is tested with
        // a mask.
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)

        // Three seconds is past the 2000 ms duration, so completion has fired and the player is
        // hidden.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertTrue(player.isHidden)
        assertEquals(View.GONE, activity.overlayContainer().visibility)
    }

    @Test
    fun withAutoRestartTheVideoLoopsInsteadOfEnding() {
        // The query gives the looping video a data source distinct from the intro's, with its own
        // media info entry.
        val url = "android.resource://${app.packageName}/raw/intro?loop"
        knownVideo(url)
        val activity = startScreen(null).get()
        playInstead(activity, url, true)
        idle()
        val player = activity.player()!!
        // 2500 ms is past the 2000 ms end; with autoRestart the player must still be shown.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS)
        assertFalse(player.isHidden)
        assertEquals(View.VISIBLE, activity.overlayContainer().visibility)
    }

    @Test
    fun aSecondAddAddsNoSecondPlayer() {
        val activity = startWithIntro()
        val first = activity.player()
        // Adding the same URL while a player exists must leave the original fragment in place.
        VideoPlayer.addVideoFragment(activity.supportFragmentManager, activity.overlayContainer(), intro, null)
        idle()
        assertEquals(1, activity.supportFragmentManager.fragments.count { it is VideoPlayer })
        assertSame(first, activity.player())
    }

    @Test
    fun aPlaybackErrorWithACauseReachesFeedbackWithItsLog() {
        // addException makes ShadowMediaPlayer throw this IOException when the intro is set as the
        // data source, so playback fails from the start.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.parse(intro)), IOException("unreadable"))
        val activity = startScreen(null).get()
        idle()
        val issue = activity.feedback.issues.single()
        assertEquals(Feedback.Level.SILENT, issue.level)
        assertEquals("unreadable", issue.error.message)
        // The single log line must end with the URL that failed.
        assertEquals(listOf("Error during video playback, url : $intro"), AnalyticsHub.current().logs)
    }

    @Test
    fun theFrameTakesTheVideosAspectAndOneForNoHeight() {
        val activity = startWithIntro()
        val player = activity.player()!!
        val frame = player.requireView().requireViewById<AspectRatioFrameLayout>(R.id.video_fragment_frame)
        // 1920x1080 gives 16:9, about 1.778. A height of 0 must give 1 rather than the infinity
        // that 1920f / 0f would produce.
        player.onVideoSizeChanged(1920, 1080, 0, 1f)
        assertEquals(1920f / 1080f, frame.aspectRatio, 0.001f)
        player.onVideoSizeChanged(1920, 0, 0, 1f)
        assertEquals(1f, frame.aspectRatio, 0f)
    }

    @Test
    fun offlineAVideoThatIsNotStoredGetsAWarning() {
        // A null active network puts the device offline for the player's connectivity check.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val activity = startScreen(null).get()
        // An http URL is no stored file, so offline the player must show the
        // no_connection_for_video toast.
        playInstead(activity, "http://127.0.0.1:8080/intro.mp4", null)
        idle()
        assertEquals(app.getString(R.string.no_connection_for_video), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theVideoUrlComesFromTheDcimFileInStoreModeElseFromTheVersionData() {
        val storeMode = storeMode()
        Model.start(storeMode)
        // In store mode with no DCIM/intro.mp4 file, the URL falls back to the intro resource.
        assertEquals(intro, VideoPlayer.getVideoUrl(storeMode))
        val stored = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).apply { mkdirs() }, "intro.mp4")
        // One byte is enough for the file to exist, and its absolute path then replaces the
        // resource URL.
        stored.writeBytes(ByteArray(1))
        assertEquals(stored.absolutePath, VideoPlayer.getVideoUrl(storeMode))
        Model.start(app)
        ModelConfiguration.isIntroductiveVideoEnabled = false
        // Outside store mode, with the intro video switched off in the configuration, there is no
        // URL at all.
        assertNull(VideoPlayer.getVideoUrl(app))
    }

    @Test
    fun aCallbackRunsAtOnceOnAStartedScreen() {
        val screen = startScreen(null).screen<ScreenshotatorFragment>()
        val ran = ArrayList<FragmentManager>()
        // The trailing () invokes the action; on a started screen the callback runs at once with
        // the screen's parent fragment manager.
        LifecycleRunAction(screen, { _: ScreenHost, manager: FragmentManager -> ran.add(manager) }, false)()
        assertEquals(listOf(screen.parentFragmentManager), ran)
    }

    @Test
    fun beforeTheStartACallbackIsQueuedAndRunsAtStartUnlessRunOnceOrImmediate() {
        // Only create() runs, so the screen has not started and its callbacks are held back.
        val start = Robolectric.buildActivity(MainActivity::class.java).create()
        val screen = start.screen<ScreenshotatorFragment>()
        val ran = ArrayList<String>()
        // The count before adding, since the screen may already hold callbacks of its own.
        val queued = screen.pendingCallbacks.size
        LifecycleRunAction(screen, { _, _ -> ran.add("queued") }, false)()
        LifecycleRunAction(screen, { _, _ -> ran.add("run once") }, true)()
        PendingAddAction(screen, true) { _, _ -> ran.add("immediate") }()
        // Only the first action is queued; the run-once and immediate actions add nothing to
        // pendingCallbacks.
        assertEquals(queued + 1, screen.pendingCallbacks.size)
        start.start()
        // Starting runs the queued callback and empties the queue; the run-once and immediate
        // callbacks never run.
        assertEquals(listOf("queued"), ran)
        assertTrue(screen.pendingCallbacks.isEmpty())
    }
}
