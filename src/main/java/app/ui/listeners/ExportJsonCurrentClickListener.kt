/*
 * Click handler for the Screenshotator fragment that records SCREENSHOTATOR_EXPORT_JSON_CURRENT
 * with the current AnalyticsHub.
 */
package app.ui.listeners

import android.view.View
import com.talrerel.osmose.android.activities.fragments.ScreenshotatorFragment
import core.base.analytics.AnalyticsHub
import core.base.tools.events.ReportEvent

class ExportJsonCurrentClickListener(private val fragment: ScreenshotatorFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The clicked view is ignored; tracking happens inside the withView block.
        fragment.withView {
            AnalyticsHub.current().track(ReportEvent.SCREENSHOTATOR_EXPORT_JSON_CURRENT)
        }
    }
}
