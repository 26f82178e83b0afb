package app.ui.listeners

import com.talrerel.osmose.android.activities.fragments.BarCodeFragment

/**
 * Calls release() and clears releasedSource; cameraSource itself stays set.
 */
object CameraReleaseAction : (BarCodeFragment.Host) -> Unit {
    override fun invoke(fragmentHolder: BarCodeFragment.Host) {
        fragmentHolder.preview().apply {
            cameraSource?.release()
            releasedSource = null
        }
    }
}
