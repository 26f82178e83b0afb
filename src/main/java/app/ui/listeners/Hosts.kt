/*
 * Wraps the screenshotator fragment for listener code; ItemsHost adds a list of screen items to
 * fill, and the other three carry only the fragment.
 */
package app.ui.listeners

import app.adapters.ScreenItem
import com.talrerel.osmose.android.activities.fragments.ScreenshotatorFragment

/** Collects the items that a load gives the screenshotator's list. */
class ItemsHost(val fragment: ScreenshotatorFragment) {
    val items = ArrayList<ScreenItem>()
}

class DisplayHost(val fragment: ScreenshotatorFragment)

class ToolsHost(val fragment: ScreenshotatorFragment)

class OpenWebCartHost(val fragment: ScreenshotatorFragment)
