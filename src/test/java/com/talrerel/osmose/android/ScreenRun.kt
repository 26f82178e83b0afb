/*
 * Renders one app screen to a PNG using Robolectric's native graphics. System properties choose
 * the screen, an optional saved project type, the photo step and the idle time. The test then
 * fakes what the device would provide and draws the window's decor view into a bitmap. The order
 * matters: the camera, permission and media info are registered before the activity is built, and
 * the camera surfaces are handed over after setup, once the fragment's views and listeners exist.
 */
package com.talrerel.osmose.android

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.view.View
import com.talrerel.osmose.android.activities.MainActivity
import com.talrerel.osmose.android.activities.fragments.BarCodeFragment
import com.talrerel.osmose.android.activities.fragments.camera.CameraFragment
import com.talrerel.osmose.android.maisonsdumonde.R
import com.talrerel.osmose.android.util.views.AutoFitTextureView
import com.talrerel.osmose.android.util.views.CameraSourcePreview
import core.base.analytics.AnalyticsHub
import core.base.tools.events.ReportEvent
import com.talrerel.osmose.core.common.injection.Injector
import com.talrerel.osmose.core.model.objects.runtime.Project
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File

/**
 * Starts the app on the screen named by -Dscreen (and, for the project menu, a saved project of
 * the -Dproject environment type) and writes what it shows to target/screen-NAME.png. The host's
 * part is done here: a back camera, the camera permission and surfaces, the intro video's media
 * info; -Dphoto=true takes the whitepage photo. -Dwait
 * gives the milliseconds to let the app run first (1000).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp", shadows = [JpegCamera::class])
class ScreenRun {
    @Test
    fun run() {
        // Without -Dscreen the run falls back to the screenshotator start screen.
        val screen = System.getProperty("screen") ?: MainActivity.SCREEN_SCREENSHOTATOR
        // An empty -Dproject is treated like an absent one. Any other value must name a
        // Project.Environment.Type constant exactly, or valueOf throws IllegalArgumentException.
        // The project gets one capture whose mask has no points.
        System.getProperty("project")?.takeIf { it.isNotEmpty() }?.let { type ->
            Injector.app().visualizationComponent().project = Project(
                "Living", true, Project.Environment(Project.Environment.Type.valueOf(type), listOf(Project.Capture(Project.Mask(emptyList()))))
            )
        }
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        addCamera(Camera.CameraInfo.CAMERA_FACING_BACK)
        // Declares a 2000 ms duration with no preparation delay for the intro resource, so the
        // intro's player can prepare under ShadowMediaPlayer.
        ShadowMediaPlayer.addMediaInfo(
            DataSource.toDataSource(app, android.net.Uri.parse("android.resource://${app.packageName}/raw/intro")),
            ShadowMediaPlayer.MediaInfo(2000, 0)
        )
        val intent = Intent(app, MainActivity::class.java).putExtra(MainActivity.EXTRA_SCREEN, screen)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        when (val screenFragment = activity.supportFragmentManager.findFragmentById(R.id.main_container)) {
            is CameraFragment -> {
                // The texture listener is called by hand with a 1440x1080 surface, which matches a
                // preview size that addCamera registers.
                screenFragment.requireView().requireViewById<AutoFitTextureView>(R.id.fragment_camera_texture)
                    .surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(1), 1440, 1080)
                if (System.getProperty("photo") == "true") {
                    // The photo step goes through the analytics event; the pictures the session
                    // then lists as saved are printed.
                    AnalyticsHub.current().track(ReportEvent.WHITEPAGE_TAKE_PHOTO)
                    AnalyticsHub.controller().session().photos().savedPictures.forEach { println("Saved $it") }
                }
            }
            is BarCodeFragment -> screenFragment.requireView().requireViewById<CameraSourcePreview>(R.id.barcode_preview).let {
                // surfaceCreated is called by hand with the preview's own holder; the printed line
                // tells whether releasedSource is set afterwards.
                it.surfaceCreated(it.holder)
                println("Camera source started: ${it.releasedSource != null}")
            }
        }
        // Advances the main looper's clock by -Dwait milliseconds (1000 by default), running
        // whatever falls due; a value that is not a number throws NumberFormatException.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(System.getProperty("wait", "1000").toLong()))
        val root: View = activity.window.decorView
        // The bitmap takes the decor view's laid-out size, which comes from the w411dp-h891dp
        // qualifiers; a zero width or height would make createBitmap throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory, and the target folder must already exist
        // or opening the stream throws.
        File("target/screen-$screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Wrote target/screen-$screen.png")
    }
}
