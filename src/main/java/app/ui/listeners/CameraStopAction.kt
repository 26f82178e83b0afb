package app.ui.listeners

import com.talrerel.osmose.android.activities.fragments.BarCodeFragment

/**
 * Calls a() on the preview source, then drops the preview's reference to it.
 */
object CameraStopAction : (BarCodeFragment.Host) -> Unit {
    override fun invoke(fragmentHolder: BarCodeFragment.Host) {
        fragmentHolder.preview().apply {
            cameraSource?.a()
            cameraSource = null
        }
    }
}
