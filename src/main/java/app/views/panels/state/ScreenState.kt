/*
 * Reads display state for panels: Mode comes from the window's fullscreen flag, checked on each
 * call, and the top inset from a supplied function.
 */
package app.views.panels.state

import android.view.Window
import android.view.WindowManager

/** The screen's display mode: fullscreen when its window hides the status bar. */
class ScreenState(private val window: Window) {
    enum class Mode { NORMAL, FULLSCREEN }

    fun mode() = if (window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0) Mode.FULLSCREEN else Mode.NORMAL
}

/** The height that fullscreen content leaves free at the top: the status bar's. */
class Sizes(private val statusBarHeight: () -> Int) {
    fun height() = statusBarHeight()
}
