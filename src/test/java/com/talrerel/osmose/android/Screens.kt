/*
 * Shared helpers for the Robolectric tests in this package: starting MainActivity on a chosen
 * screen, fetching the fragment in its main container, draining the main looper, and registering a
 * fake back or front camera.
 */
package com.talrerel.osmose.android

import android.content.Intent
import android.hardware.Camera
import android.os.Looper
import com.talrerel.osmose.android.activities.MainActivity
import com.talrerel.osmose.android.maisonsdumonde.R
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowCamera

/** Starts the app as its launcher does, on the named screen (null: the default one). */
fun startScreen(name: String?, fullscreen: Boolean = false): ActivityController<MainActivity> {
    val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        .putExtra(MainActivity.EXTRA_SCREEN, name)
        .putExtra(MainActivity.EXTRA_FULLSCREEN, fullscreen)
    // setup() takes the activity through create, start and resume before the controller is
    // returned.
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
}

/**
 * The cast to T is unchecked, so a wrong T fails only where the caller uses the result, not here.
 */
@Suppress("UNCHECKED_CAST")
fun <T> ActivityController<MainActivity>.screen(): T = get().supportFragmentManager.findFragmentById(R.id.main_container) as T

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** The device's camera 0, facing as given, with its sizes, focus modes, focal length and angles. */
fun addCamera(facing: Int, focusModes: String = "auto,continuous-picture") {
    // ShadowCamera must know camera 0's info, mounted at 90 degrees, before Camera.open(0) can
    // succeed.
    ShadowCamera.addCameraInfo(0, Camera.CameraInfo().also { it.facing = facing; it.orientation = 90 })
    Camera.open(0).apply {
        parameters = parameters.apply {
            set("picture-size-values", "1920x1080,4000x3000,1280x720")
            set("preview-size-values", "1920x1080,1440x1080,640x480")
            set("focus-mode-values", focusModes)
            set("focal-length", "4.0")
            set("horizontal-view-angle", "60")
            set("vertical-view-angle", "45")
        }
        // The camera is released after its parameters are written, so it is not held open when the
        // app opens camera 0 itself.
        release()
    }
}
