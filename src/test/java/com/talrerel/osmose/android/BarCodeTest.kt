/*
 * Runs the barcode screen under Robolectric with the camera permission granted. It checks how the
 * fragment's camera source moves between the fragment and its preview across resume, pause and
 * release. One test registers a back-facing camera; the other registers none, so starting the
 * source fails.
 */
package com.talrerel.osmose.android

import android.Manifest
import android.hardware.Camera
import app.ui.listeners.CameraReleaseAction
import com.talrerel.osmose.android.activities.MainActivity
import com.talrerel.osmose.android.activities.fragments.BarCodeFragment
import com.talrerel.osmose.android.util.views.CameraSourcePreview
import com.talrerel.osmose.android.maisonsdumonde.R
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BarCodeTest {
    private fun open(withCamera: Boolean): ActivityController<MainActivity> {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // Camera 0 is registered as back-facing only when asked for; otherwise the device has no
        // camera at all.
        if (withCamera) ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        return startScreen(MainActivity.SCREEN_BARCODE)
    }

    private val BarCodeFragment.preview: CameraSourcePreview get() = requireView().requireViewById(R.id.barcode_preview)

    @Test
    fun resumeStartsTheSourceInThePreviewPauseStopsItAndReleaseKeepsIt() {
        val start = open(withCamera = true)
        val fragment = start.screen<BarCodeFragment>()
        val preview = fragment.preview
        // A dialog is expected to be showing once the screen has started.
        assertNotNull(ShadowDialog.getLatestDialog())
        val source = fragment.cameraSource!!
        assertSame(source, preview.cameraSource)
        // Once the surface exists, the preview reports the same source as released, and a preview
        // size has been chosen.
        preview.surfaceCreated(preview.holder)
        assertSame(source, preview.releasedSource)
        assertNotNull(source.previewSize)

        // Pausing takes the source off the preview.
        start.pause()
        assertNull(preview.cameraSource)

        // After the source is put back, the release action neither marks it released nor detaches
        // it from the preview.
        preview.cameraSource = source
        CameraReleaseAction(BarCodeFragment.Host(fragment, fragment.requireView()))
        assertNull(preview.releasedSource)
        assertSame(source, preview.cameraSource)
    }

    @Test
    fun aFailedStartStopsTheSourceAndLaterStartsDoNothing() {
        val start = open(withCamera = false)
        val fragment = start.screen<BarCodeFragment>()
        val preview = fragment.preview
        // The screen is paused before the surface exists and then resumed. With no camera, the
        // start fails, leaving no source on the fragment and none released; a further pause and
        // resume still leaves the preview without a source.
        start.pause()
        preview.surfaceCreated(preview.holder)
        start.resume()
        assertNull(fragment.cameraSource)
        assertNull(preview.releasedSource)
        start.pause().resume()
        assertNull(preview.cameraSource)
    }
}
