/*
 * Runs a barcode scanning screen on the back camera. The camera source is built once in onCreate.
 * The start, stop and release actions go through executeOptional, so each runs only while the view
 * holder exists.
 */
package com.talrerel.osmose.android.activities.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.listeners.CameraReleaseAction
import app.ui.listeners.CameraStartAction
import app.ui.listeners.CameraStopAction
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.barcode.BarcodeDetector
import com.talrerel.osmose.android.maisonsdumonde.R
import com.talrerel.osmose.android.util.holders.BaseViewHolder
import com.talrerel.osmose.android.util.views.CameraSourcePreview

/** Shows the back camera through a barcode detector: started on resume, stopped on pause. */
class BarCodeFragment : BaseFragment<BarCodeFragment.Host>() {
    var cameraSource: CameraSource? = null

    override fun createViewHolder(root: View) = Host(this, root)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        cameraSource = CameraSource.Builder(applicationContext, BarcodeDetector.Builder(applicationContext).build())
            .setFacing(CameraSource.CAMERA_FACING_BACK)
            .build()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflateView(inflater, container, savedInstanceState, R.layout.fragment_barcode)

    override fun onResume() {
        super.onResume()
        executeOptional(CameraStartAction(this))
    }

    override fun onPause() {
        // Stopped before super.onPause, while the holder is still set.
        executeOptional(CameraStopAction)
        super.onPause()
    }

    override fun onDestroyView() {
        // Must come before super.onDestroyView, which clears the holder; after that,
        // executeOptional would skip the release.
        executeOptional(CameraReleaseAction)
        super.onDestroyView()
    }

    class Host(val fragment: BarCodeFragment, root: View) : BaseViewHolder(root) {
        /**
         * Looks the preview view up by id on each call.
         */
        fun preview() = findView(R.id.barcode_preview) as CameraSourcePreview
    }
}
