/*
 * Opens and closes the camera around the fragment lifecycle and texture availability, and leaves
 * the camera work to the subclass hooks. onResume enables the orientation listener and opens the
 * camera at once if the texture view already has a surface; otherwise it waits for the surface
 * listener. onPause disables the listener and closes the camera. A one-permit semaphore orders
 * opening and closing: openCameraOnSurface takes the permit, and storeCameraParams, called at the
 * end of the subclass's openCamera, gives it back. Take-photo input events trigger takePicture,
 * and capture and saved-file events are reported with the stored camera values when analytics is
 * enabled.
 */
package com.talrerel.osmose.android.activities.fragments.camera

import android.content.Context
import android.graphics.SurfaceTexture
import android.hardware.SensorManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.OrientationEventListener
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.maisonsdumonde.R
import com.talrerel.osmose.android.util.views.AutoFitTextureView
import core.shared.app.domain.geometry.sizes.FloatSize
import core.shared.app.domain.geometry.sizes.IntSize
import core.base.analytics.AnalyticsHub
import core.base.errors.ErrorNotice
import core.base.tools.events.ReportEvent
import core.shared.app.domain.services.input.UserInputListener
import core.shared.app.ui.support.FileUtils
import com.talrerel.osmose.android.util.holders.BaseViewHolder
import java.io.File
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

abstract class _CameraFragmentBase : BaseFragment<_CameraFragmentBase.CameraViewHolder>(), UserInputListener {
    private var orientationListener: OrientationEventListener? = null
    /**
     * Set only after openCamera has returned; closeCamera calls releaseCamera only when it is
     * true.
     */
    private var isCameraOpened = false
    /**
     * Held from the start of an opening until storeCameraParams, and through the whole of
     * closeCamera, so a close waits for an opening in progress.
     */
    private val cameraLock = Semaphore(1)

    private val surfaceTextureListener: TextureView.SurfaceTextureListener = object : TextureView.SurfaceTextureListener {
        override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) =
            openCameraOnSurface(this@_CameraFragmentBase, width, height)

        override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) =
            this@_CameraFragmentBase.onSurfaceSizeChanged(width, height)

        // Returning true lets the TextureView release the surface texture itself.
        override fun onSurfaceTextureDestroyed(texture: SurfaceTexture) = true
        override fun onSurfaceTextureUpdated(texture: SurfaceTexture) = Unit
    }

    abstract fun openCamera(surfaceWidth: Int, surfaceHeight: Int)
    abstract fun releaseCamera()
    abstract fun onSurfaceSizeChanged(width: Int, height: Int)
    abstract fun updateRotation(rotation: Int)

    class CameraViewHolder(root: View) : BaseViewHolder(root) {
        override fun bind(savedInstanceState: Bundle?) = Unit
        val textureView: AutoFitTextureView by lazy { findView(R.id.fragment_camera_texture) as AutoFitTextureView }
    }

    override fun createViewHolder(root: View) = CameraViewHolder(root)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        AnalyticsHub.controller().addInputListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Maps sensor degrees to 90-degree steps and calls updateRotation only when both the step
        // and the display rotation have changed.
        orientationListener = object : OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {
            private val stepDegrees = 90
            private var lastStep = -1
            private var lastRotation = -1
            // Reading this has a side effect: it stores the current display rotation, so each
            // change reads true only once.
            private val rotationChanged: Boolean
                get() {
                    val rotation = activity!!.windowManager.defaultDisplay.rotation
                    return if (rotation != lastRotation) {
                        lastRotation = rotation
                        true
                    } else false
                }

            override fun onOrientationChanged(orientation: Int) {
                if (null != activity && isAdded) {
                    // The first reading only seeds the step and the rotation, so no update fires
                    // at start.
                    if (lastStep == -1) {
                        // Integer division: 0..89 gives 0, 90..179 gives 1, and so on; an unknown
                        // orientation of -1 also gives 0.
                        lastStep = orientation / stepDegrees
                        rotationChanged // Updates the internal state to current if changed
                        return
                    }

                    val currentStep = orientation / stepDegrees
                    if (currentStep == lastStep) return
                    else if (rotationChanged) {
                        lastStep = currentStep
                        updateRotation(activity!!.windowManager.defaultDisplay.rotation)
                    }
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_camera, container, false)
        setUpViewHolder(view, savedInstanceState)
        return view
    }

    override fun onDestroy() {
        orientationListener = null
        super.onDestroy()
    }

    override fun onDetach() {
        AnalyticsHub.controller().removeInputListener(this)
        super.onDetach()
    }

    override fun onPause() {
        // Disabled before closing so that no rotation update reaches a camera being released.
        orientationListener!!.disable()
        closeCamera()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        orientationListener!!.enable()

        executeOptional {
            // An existing surface will not fire onSurfaceTextureAvailable again, so the camera is
            // opened directly here.
            if (textureView.isAvailable) {
                openCameraOnSurface(this@_CameraFragmentBase, textureView.width, textureView.height)
            } else {
                textureView.surfaceTextureListener = this@_CameraFragmentBase.surfaceTextureListener
            }
        }
    }

    fun closeCamera() {
        try {
            // Blocks until any opening in progress has called storeCameraParams.
            cameraLock.acquire()
            if (isCameraOpened) releaseCamera()
            isCameraOpened = false
        } catch (e: InterruptedException) {
            throw RuntimeException("Interrupted while trying to lock camera closing.", e)
        } finally {
            cameraLock.release()
        }
    }

    abstract fun takePicture(output: File)

    companion object {
        fun openCameraOnSurface(fragment: _CameraFragmentBase, width: Int, height: Int) {
            try {
                // Waits up to 2.5 seconds for an earlier opening or closing; the permit is given
                // back by storeCameraParams, not here.
                if (!fragment.cameraLock.tryAcquire(2500L, TimeUnit.MILLISECONDS)) {
                    throw RuntimeException("Time out waiting to lock camera opening.")
                }
                fragment.openCamera(width, height)
                // Reached only when openCamera returned without throwing.
                fragment.isCameraOpened = true
            } catch (e: InterruptedException) {
                fragment.reportNoCamera(e)
            }
        }
    }

    /** Shows the user the no-camera message for an opening that failed with e. */
    fun reportNoCamera(e: Exception) {
        AnalyticsHub.errorReporter().report(ErrorNotice.Notice(ErrorNotice.Visibility.DISPLAYED, e).apply {
            message = getString(R.string.error_no_camera)
        })
    }

    /**
     * Zero until the first opening stores values; reportSavedFile passes these on.
     */
    private val maxCameraResolution = IntSize(0, 0)
    private val focalLength = FloatSize(0f, 0f)
    private val sensorSize = FloatSize(0f, 0f)

    fun storeCameraParams(maxCameraResolution: IntSize, focalLength: FloatSize, sensorSize: FloatSize) {
        // Frees the permit taken by openCameraOnSurface, which ends the opening.
        cameraLock.release()
        this.maxCameraResolution.set(maxCameraResolution)
        this.focalLength.set(focalLength)
        this.sensorSize.set(sensorSize)
    }

    fun trackCapture() {
        // Both tracking calls do nothing while analytics is disabled.
        if (!AnalyticsHub.controller().isEnabled()) return
        AnalyticsHub.controller().session().photos().onCaptureStarted()
    }

    fun reportSavedFile(file: File) {
        if (!AnalyticsHub.controller().isEnabled()) return
        AnalyticsHub.controller().session().photos().onPictureSaved(file, maxCameraResolution, focalLength, sensorSize)
    }

    override fun onAction(input: ReportEvent) {
        if (input == ReportEvent.WHITEPAGE_TAKE_PHOTO) {
            // Each capture asks FileUtils for the same file name.
            takePicture(FileUtils.getFile(requireContext(), "temporary_picture.jpg"))
        }
    }
}
