package app.ui.listeners

import com.talrerel.osmose.android.activities.fragments.BarCodeFragment

/**
 * Calls stop() on the preview source, then drops the preview's reference to it.
 */
object CameraStopAction : (BarCodeFragment.Host) -> Unit {
    override fun invoke(fragmentHolder: BarCodeFragment.Host) {
        fragmentHolder.preview().apply {
            cameraSource?.stop()
            cameraSource = null
        }
    }
}
