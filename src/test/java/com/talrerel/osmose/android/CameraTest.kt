/*
 * Drives the camera screen under Robolectric with a shadowed Camera whose takePicture hands back a
 * small real JPEG. It checks the chosen camera parameters, the saved photo and its analytics
 * record, error reporting, display rotation and the opening lock. Each test first registers a
 * camera, then opens the screen and fires the texture-available callback by hand, which is what
 * gets the fragment to open the camera. The open camera and the lock are private, so they are read
 * by reflection.
 */
package com.talrerel.osmose.android

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.view.Surface
import com.talrerel.osmose.android.activities.MainActivity
import com.talrerel.osmose.android.activities.fragments.camera.CameraFragment
import com.talrerel.osmose.android.activities.fragments.camera._CameraFragmentBase
import com.talrerel.osmose.android.maisonsdumonde.R
import com.talrerel.osmose.android.util.views.AutoFitTextureView
import core.base.analytics.AnalyticsHub
import core.base.tools.events.ReportEvent
import core.shared.app.domain.geometry.sizes.IntSize
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowCamera
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.util.concurrent.Semaphore

/** The device's camera: a JPEG of 40x20 for each picture, as a real camera gives. */
@Implements(Camera::class)
open class JpegCamera : ShadowCamera() {
    /**
     * Calls only the jpeg callback, synchronously, with a 40 by 20 JPEG at quality 90 and a null
     * camera; the shutter and raw callbacks are ignored.
     */
    @Implementation
    override fun takePicture(shutter: Camera.ShutterCallback?, raw: Camera.PictureCallback?, jpeg: Camera.PictureCallback?) {
        val out = ByteArrayOutputStream()
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out)
        jpeg?.onPictureTaken(out.toByteArray(), null)
    }
}

/** A camera whose preview texture can't be set, as when its surface is gone. */
@Implements(Camera::class)
class NoTextureCamera : JpegCamera() {
    /**
     * Throwing IOException here makes attaching the preview texture fail, which the fragment
     * reports as an opening error.
     */
    @Implementation
    fun setPreviewTexture(texture: SurfaceTexture?): Unit = throw IOException("surface gone")
}

/**
 * JpegCamera is the default shadow for every test; one test swaps in NoTextureCamera instead.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [JpegCamera::class])
class CameraTest {
    /** Opens the camera screen from the start and makes its texture available, as the device does. */
    private fun openWithTexture(): CameraFragment {
        val fragment = startScreen(MainActivity.SCREEN_CAMERA).screen<CameraFragment>()
        val texture = fragment.requireView().requireViewById<AutoFitTextureView>(R.id.fragment_camera_texture)
        // No real surface ever appears, so the callback is fired by hand; the 1440 by 1080 size is
        // what the preview checks expect.
        texture.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(1), 1440, 1080)
        return fragment
    }

    /**
     * Reads the fragment's private camera field, which is null while no camera is open.
     */
    private val CameraFragment.camera get() = CameraFragment::class.java.getDeclaredField("camera").let {
        it.isAccessible = true
        it.get(this) as Camera?
    }

    @Test
    fun opensTheBackCameraAndSavesTheWhitepagePhotoRotated() {
        addCamera(Camera.CameraInfo.CAMERA_FACING_BACK)
        val fragment = openWithTexture()
        val parameters = fragment.camera!!.parameters
        // The picture size is 4000 by 3000, the preview matches the 1440 by 1080 surface, and the
        // focus mode is continuous-picture.
        assertEquals(4000 to 3000, parameters.pictureSize.let { it.width to it.height })
        assertEquals(1440 to 1080, parameters.previewSize.let { it.width to it.height })
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, parameters.focusMode)
        val texture = fragment.requireView().requireViewById<AutoFitTextureView>(R.id.fragment_camera_texture)
        assertEquals(1440 to 1080, texture.ratioWidth to texture.ratioHeight)

        // Tracking this event is enough to take and save a picture, since the hub passes each
        // event on to its input listeners.
        AnalyticsHub.current().track(ReportEvent.WHITEPAGE_TAKE_PHOTO)

        val saved = AnalyticsHub.controller().session().photos().savedPictures.single()
        assertEquals("temporary_picture.jpg", saved.file.name)
        assertEquals(IntSize(4000, 3000), saved.resolution)
        assertEquals(4.62f, saved.sensorSize.width, 0.01f)
        val picture = saved.file.readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        // The camera's 40 by 20 JPEG is saved 20 wide and 40 high, that is, turned a quarter turn.
        assertEquals(20 to 40, picture.width to picture.height)
        assertEquals(1, AnalyticsHub.controller().session().photos().capturesStarted)
    }

    @Test
    fun aPhotoIsReportedOnlyOnceWrittenAndItsFoldersAreMade() {
        addCamera(Camera.CameraInfo.CAMERA_FACING_BACK)
        val fragment = openWithTexture()
        val nested = File(fragment.requireContext().filesDir, "photos/today/picture.jpg")
        // The parent folders photos/today don't exist yet; taking the picture creates them and
        // writes a non-empty file.
        fragment.takePicture(nested)
        assertTrue(nested.length() > 0)
        // This target is now a folder, so no file is written there and no second record is added.
        fragment.takePicture(File(fragment.requireContext().filesDir, "photos"))
        assertEquals(listOf(nested), AnalyticsHub.controller().session().photos().savedPictures.map { it.file })
    }

    @Test
    @Config(shadows = [NoTextureCamera::class])
    fun aPreviewTextureFailureIsShownAndTheLockFreedOnce() {
        addCamera(Camera.CameraInfo.CAMERA_FACING_BACK)
        val fragment = openWithTexture()
        // The IOException from the texture is reported with this message for the user.
        assertEquals("The camera could not be opened.", AnalyticsHub.errorReporter().reports.single().message)
        // The lock ends with exactly one permit, so it was released once after the failure, not
        // twice.
        val lock = _CameraFragmentBase::class.java.getDeclaredField("cameraLock").apply { isAccessible = true }
        assertEquals(1, (lock.get(fragment) as Semaphore).availablePermits())
    }

    @Test
    fun theDisplayOrientationFollowsEachRotation() {
        addCamera(Camera.CameraInfo.CAMERA_FACING_BACK)
        val fragment = openWithTexture()
        val orientations = listOf(Surface.ROTATION_0, Surface.ROTATION_90, Surface.ROTATION_180, Surface.ROTATION_270).map {
            fragment.updateRotation(it)
            shadowOf(fragment.camera).displayOrientation
        }
        // Screen rotations of 0, 90, 180 and 270 give display orientations of 90, 0, 270 and 180
        // for this back camera.
        assertEquals(listOf(90, 0, 270, 180), orientations)
    }

    @Test
    fun withoutContinuousFocusAutoIsPreferredOverInfinity() {
        // Only infinity and auto are offered here, so auto is picked.
        addCamera(Camera.CameraInfo.CAMERA_FACING_BACK, "infinity,auto")
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, openWithTexture().camera!!.parameters.focusMode)
    }

    @Test
    fun pauseClosesTheCamera() {
        addCamera(Camera.CameraInfo.CAMERA_FACING_BACK)
        val start = startScreen(MainActivity.SCREEN_CAMERA)
        val fragment = start.screen<CameraFragment>()
        fragment.requireView().requireViewById<AutoFitTextureView>(R.id.fragment_camera_texture)
            .surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(1), 1440, 1080)
        val camera = fragment.camera!!
        // Pausing the screen releases the camera that was opened.
        start.pause()
        assertTrue(shadowOf(camera).isReleased)
    }

    @Test
    fun noBackCameraFailsTheOpeningAndLeavesTheLockTaken() {
        addCamera(Camera.CameraInfo.CAMERA_FACING_FRONT)
        val fragment = startScreen(MainActivity.SCREEN_CAMERA).screen<CameraFragment>()
        val listener = fragment.requireView().requireViewById<AutoFitTextureView>(R.id.fragment_camera_texture).surfaceTextureListener!!
        // With only a front camera, opening throws. The lock taken for that attempt is not given
        // back, so the second attempt times out waiting for it.
        val noCamera = assertThrows(IllegalStateException::class.java) { listener.onSurfaceTextureAvailable(SurfaceTexture(1), 1, 1) }
        assertEquals("Could not find back camera !", noCamera.message)
        val timeOut = assertThrows(RuntimeException::class.java) { listener.onSurfaceTextureAvailable(SurfaceTexture(1), 1, 1) }
        assertEquals("Time out waiting to lock camera opening.", timeOut.message)
    }
}
