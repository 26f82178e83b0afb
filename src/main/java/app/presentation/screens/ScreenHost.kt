/*
 * Lets a fragment reach the view its activity holds overlays in; MainActivity implements it.
 */
package app.presentation.screens

import android.view.View

/** The activity that shows the screens; it holds the container that overlays go into. */
interface ScreenHost {
    fun overlayContainer(): View
}
