/*
 * Shows a camera source on its SurfaceView and tracks the surface through its own callback.
 * start() starts the source only when started is set and the surface exists. surfaceCreated
 * retries it, and if that throws an IOException it stops the source and drops it.
 */
package com.talrerel.osmose.android.util.views

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import com.google.android.gms.vision.CameraSource
import java.io.IOException

/**
 * Shows a camera source on its surface. start() starts the source at once when the surface
 * exists, else when it is created; releasedSource is the source started here, left to release.
 */
class CameraSourcePreview @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SurfaceView(context, attrs), SurfaceHolder.Callback {
    var cameraSource: CameraSource? = null
    var releasedSource: CameraSource? = null
    var started = false
    private var surfaceAvailable = false

    init {
        // Registered in init so that surface creation is seen from the start.
        holder.addCallback(this)
    }

    @Throws(IOException::class)
    fun start() {
        // Nothing happens without a source.
        val source = cameraSource ?: return
        if (started && surfaceAvailable) {
            // Starts the source into this view's surface; an IOException goes to the caller.
            source.start(holder)
            releasedSource = source
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        surfaceAvailable = true
        // On failure the source is stopped and cleared, so later start() calls do nothing until a
        // new source is set.
        try {
            start()
        } catch (e: IOException) {
            cameraSource?.stop()
            cameraSource = null
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) = Unit

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // The source is not stopped here; only the flag changes, so start() waits for the next
        // surfaceCreated.
        surfaceAvailable = false
    }
}
