/*
 * Persists the detailed-reports switch: every change writes isChecked under
 * ScreenshotatorFragment.DETAILED_REPORTS in ConfiguratorPrefs, using the context of the host's
 * root view.
 */
package app.ui.listeners

import android.widget.CompoundButton
import com.talrerel.osmose.android.activities.fragments.ScreenshotatorFragment
import common.settings.prefs.ConfiguratorPrefs

class DetailedReportsCheckedListener(private val fragmentHolder: ScreenshotatorFragment.Host)
    : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        ConfiguratorPrefs.putBoolean(fragmentHolder.root.context, ScreenshotatorFragment.DETAILED_REPORTS, isChecked)
    }
}
