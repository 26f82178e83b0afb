/*
 * Starts the barcode camera preview. It first checks Google Play services and shows an error
 * dialog when they are unavailable, then hands the fragment's camera source to the host's preview
 * and starts it. An IOException inside the start block stops the source and clears the fragment's
 * field.
 */
package app.ui.listeners

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.talrerel.osmose.android.activities.fragments.BarCodeFragment
import java.io.IOException

class CameraStartAction(private val fragment: BarCodeFragment) : (BarCodeFragment.Host) -> Unit {
    override fun invoke(fragmentHolder: BarCodeFragment.Host) {

        val code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(fragmentHolder.fragment.applicationContext)
        if (code != ConnectionResult.SUCCESS) {
            // The dialog is only shown; the code goes on to the camera setup whatever the
            // availability result.
            GoogleApiAvailability.getInstance().getErrorDialog(fragment.activity!!, code, 9001)!!.show()
        }

        fragment.cameraSource?.let {
            try {
                fragmentHolder.preview().apply {
                    // The field is read again instead of using it, so a null here releases the
                    // preview's old source.
                    val source = fragment.cameraSource
                    if (source == null) {
                        cameraSource?.release()
                        releasedSource = null
                    }
                    cameraSource = source
                    if (source != null) {
                        started = true
                        start()
                    }
                }
            } catch (e: IOException) {
                // Calls stop() on the source captured by let, then clears the fragment's field.
                it.stop()
                // Clearing the field means the next call skips the let block until a new source is
                // set.
                fragment.cameraSource = null
            }
        }
    }
}
