/*
 * Drives a back-facing camera through the legacy android.hardware.Camera API for the base
 * fragment's lifecycle hooks. openCamera takes the first back camera, sets the largest picture
 * size and a preview size that matches its aspect, then sets focus, antibanding and orientation.
 * It attaches the preview to the texture view, starts it, and ends by passing resolution, focal
 * length and sensor size to storeCameraParams, which frees the base class's open lock. The display
 * orientation from setCameraDisplayOrientation is kept in a field, so takePicture can turn the
 * captured JPEG by the same angle before saving it.
 */
package com.talrerel.osmose.android.activities.fragments.camera

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Point
import android.hardware.Camera
import android.view.Surface
import core.shared.app.domain.geometry.sizes.FloatSize
import core.shared.app.domain.geometry.sizes.IntSize
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.math.abs
import kotlin.math.tan

class CameraFragment : _CameraFragmentBase() {
    /**
     * Degrees last passed to setDisplayOrientation; takePicture rotates saved pictures by this
     * value.
     */
    private var displayOrientation = 0
    private var camera: Camera? = null
    private var cameraInfo: Camera.CameraInfo? = null

    override fun openCamera(surfaceWidth: Int, surfaceHeight: Int) {
        // Cleared first so the check after the loop throws when no back-facing camera exists,
        // rather than keeping a camera from an earlier opening.
        camera = null
        cameraInfo = null
        val cameraInfo = Camera.CameraInfo()
        // Takes the first back-facing camera in index order; later back cameras are not
        // considered.
        for (i in 0 until Camera.getNumberOfCameras()) {
            Camera.getCameraInfo(i, cameraInfo)
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                camera = Camera.open(i)
                this@CameraFragment.cameraInfo = cameraInfo
                break
            }
        }
        camera ?: throw IllegalStateException("Could not find back camera !")

        val point = Point()
        activity!!.windowManager.defaultDisplay.getSize(point)
        val displaySize = PictureSize(point.x, point.y)

        var chosenPictureSize = PictureSize(camera!!.parameters.pictureSize)
        // The largest area among the supported sizes, starting from the current picture size,
        // becomes the picture size whatever the display aspect. Example: supported 1920x1080 and
        // 4000x3000 give 4000x3000.
        var maxPictureSize = PictureSize(camera!!.parameters.pictureSize)
        camera!!.parameters.supportedPictureSizes.forEach { size ->
            val candidate = PictureSize(size)
            if (candidate.isAboveLimit() &&
                if (candidate.aspectDistance(displaySize) < chosenPictureSize.aspectDistance(displaySize)) true
                else candidate.aspectDistance(displaySize).compareTo(chosenPictureSize.aspectDistance(displaySize)) == 0 &&
                        candidate.area > chosenPictureSize.area
            ) {
                chosenPictureSize = candidate
            }
            if (candidate.area > maxPictureSize.area) {
                maxPictureSize = candidate
            }
        }
        val maxCameraResolution = IntSize(maxPictureSize.width, maxPictureSize.height)

        // Preview candidates are ranked against the picture size: the closest aspect ratio wins,
        // and on equal distance the area nearest the picture's. Example: picture 4000x3000 (1.333)
        // with previews 1920x1080 (distance 0.444) and 1440x1080 (distance 0) picks 1440x1080.
        val pictureAspectSize = PreviewSize(maxPictureSize)
        var chosenPreviewSize = PreviewSize(camera!!.parameters.previewSize)
        camera!!.parameters.supportedPreviewSizes.forEach { size ->
            val candidate = PreviewSize(size)
            if (candidate.isAboveLimit() &&
                if (candidate.aspectDistance(pictureAspectSize) < chosenPreviewSize.aspectDistance(pictureAspectSize)) true
                else candidate.aspectDistance(pictureAspectSize).compareTo(chosenPreviewSize.aspectDistance(pictureAspectSize)) == 0 &&
                        (abs(candidate.area - pictureAspectSize.area).toFloat() < abs(chosenPreviewSize.area - pictureAspectSize.area)
                            .toFloat())
            ) {
                chosenPreviewSize = candidate
            }
        }
        // Camera.getParameters returns a fresh object, so the settings below reach the camera only
        // when this object is assigned back further down.
        val parameters = camera!!.parameters
        parameters.setPictureSize(maxPictureSize.width, maxPictureSize.height)

        val cameraFocalLength = FloatSize(0f, 0f)
        val cameraSensorSize = FloatSize(0f, 0f)

        val rotation = activity!!.windowManager.defaultDisplay.rotation
        var swappedDimensions = false
        if (rotation == Surface.ROTATION_0) {
            parameters.setPreviewSize(chosenPreviewSize.width, chosenPreviewSize.height)
        }
        if (rotation == Surface.ROTATION_90) {
            parameters.setPreviewSize(chosenPreviewSize.width, chosenPreviewSize.height)
            swappedDimensions = false
        }
        if (rotation == Surface.ROTATION_180) {
            parameters.setPreviewSize(chosenPreviewSize.width, chosenPreviewSize.height)
        }
        if (rotation == Surface.ROTATION_270) {
            parameters.setPreviewSize(chosenPreviewSize.width, chosenPreviewSize.height)
            swappedDimensions = false
        }

        // Preference order is continuous picture, then auto, then infinity; otherwise the current
        // mode is kept.
        val focusModes = parameters.supportedFocusModes
        parameters.focusMode = if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
        } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            Camera.Parameters.FOCUS_MODE_AUTO
        } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_INFINITY)) {
            Camera.Parameters.FOCUS_MODE_INFINITY
        } else {
            parameters.focusMode
        }

        // The supported list may be null, so it is checked before contains.
        if (parameters.supportedAntibanding != null && parameters.supportedAntibanding.contains(Camera.Parameters.ANTIBANDING_AUTO)) {
            parameters.antibanding = Camera.Parameters.ANTIBANDING_AUTO
        }
        cameraFocalLength.width = parameters.focalLength
        cameraFocalLength.height = parameters.focalLength

        // Pinhole model: sensor extent = 2 * tan(angle / 2) * focal length, in millimetres.
        // Example: a 4 mm focal length and 65 degrees horizontal give 2 * tan(32.5°) * 4 ≈ 5.1 mm.
        val horizontalAngle = Math.toRadians(parameters.horizontalViewAngle.toDouble()).toFloat()
        val verticalAngle = Math.toRadians(parameters.verticalViewAngle.toDouble()).toFloat()

        cameraSensorSize.width = 2f * tan(horizontalAngle / 2f) * cameraFocalLength.width
        cameraSensorSize.height = 2f * tan(verticalAngle / 2f) * cameraFocalLength.height

        camera!!.parameters = parameters
        // Sets displayOrientation from the current display rotation; takePicture uses it later.
        setCameraDisplayOrientation(activity!!.windowManager.defaultDisplay.rotation)

        // The texture view gets the preview's aspect ratio so the preview is not stretched. A
        // failing setPreviewTexture is reported as no camera, but the preview is still started
        // below.
        executeOptional {
            textureView.setAspectRatio(
                if (swappedDimensions) chosenPreviewSize.height else chosenPreviewSize.width,
                if (swappedDimensions) chosenPreviewSize.width else chosenPreviewSize.height
            )
            try {
                camera!!.setPreviewTexture(textureView.surfaceTexture)
            } catch (ioe: IOException) {
                // The params are stored once, below, which releases the lock.
                reportNoCamera(ioe)
            }
        }
        camera!!.startPreview()
        // Must run last, because it frees the lock taken by openCameraOnSurface and so lets
        // closeCamera proceed.
        storeCameraParams(maxCameraResolution, cameraFocalLength, cameraSensorSize)
    }

    override fun updateRotation(rotation: Int) {
        // Does nothing before a camera is opened; the orientation is changed while the preview is
        // stopped, and the preview is then restarted.
        if (null != camera) {
            camera!!.stopPreview()
            setCameraDisplayOrientation(rotation)
            camera!!.startPreview()
        }
    }

    override fun releaseCamera() {
        // Called by closeCamera only while the base class marks the camera as opened.
        camera!!.stopPreview()
        camera!!.release()
    }

    override fun onSurfaceSizeChanged(width: Int, height: Int) {}

    /**
     * Candidate size ranked by aspect ratio (width / height) and by area. limit() is the size that
     * at least one side must reach; 1440x1080 qualifies, 1280x720 does not.
     */
    abstract class CameraSizeCandidate(val width: Int, val height: Int) {
        fun isAboveLimit(): Boolean = width >= limit() || height >= limit()
        abstract fun limit(): Int
        val aspectRatio = width.toFloat() / height
        fun aspectDistance(other: CameraSizeCandidate) = abs(aspectRatio - other.aspectRatio)
        val area: Long = (width * height).toLong()
    }

    class PictureSize : CameraSizeCandidate {
        constructor(other: Camera.Size) : super(other.width, other.height)
        constructor(w: Int, h: Int) : super(w, h)

        override fun limit() = 1080
    }

    class PreviewSize : CameraSizeCandidate {
        constructor(other: Camera.Size) : super(other.width, other.height)
        constructor(other: CameraSizeCandidate) : super(other.width, other.height)

        override fun limit() = 1080
    }

    override fun takePicture(output: File) {
        // Only the JPEG callback is registered.
        camera!!.takePicture(null, null, Camera.PictureCallback { jpeg, _ ->
            trackCapture()

            // Decode, rotate to the display orientation and save as JPEG
            val rotation = displayOrientation
            var picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size)
            var saved = false
            // No new bitmap is made at 0 degrees; for other angles createBitmap applies the turn
            // with filtering, and 90 or 270 swaps width and height.
            if (rotation != 0) {
                val matrix = Matrix()
                matrix.postRotate(rotation.toFloat())
                picture = Bitmap.createBitmap(picture, 0, 0, picture.width, picture.height, matrix, true)
            }
            if (picture != null) {
                val parentFile = output.parentFile
                // mkdirs also creates missing parent directories.
                if (parentFile != null && (parentFile.exists() || parentFile.mkdirs())) {
                    // Saving needs a parent directory; an output path without one is not written
                    // and not reported.
                    var stream: FileOutputStream? = null
                    try {
                        stream = FileOutputStream(output)
                        // Re-encoded at quality 85; saved is true only when compress reports
                        // success, and it gates reportSavedFile.
                        saved = picture.compress(Bitmap.CompressFormat.JPEG, 85, stream)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        if (stream != null) {
                            try {
                                stream.close()
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }
            // Reported only once the picture was written.
            if (saved) reportSavedFile(output)

            // A capture stops the preview, so the preview is restarted once the callback has
            // finished.
            camera!!.startPreview()
        })
    }

    fun setCameraDisplayOrientation(rotation: Int) {
        // Rotation values other than the four Surface constants leave 0 degrees.
        var degrees = 0
        when (rotation) {
            Surface.ROTATION_0 -> degrees = 0
            Surface.ROTATION_90 -> degrees = 90
            Surface.ROTATION_180 -> degrees = 180
            Surface.ROTATION_270 -> degrees = 270
        }

        // Sensor orientation minus display rotation, wrapped into 0..359. Example: sensor 90 gives
        // 90 at rotation 0, 0 at rotation 90, and (90 - 270 + 360) % 360 = 180 at rotation 270.
        displayOrientation = (cameraInfo!!.orientation - degrees + 360) % 360
        camera!!.setDisplayOrientation(displayOrientation)
    }
}
