/*
 * When invoked, queues the callback in the fragment's pendingCallbacks only if immediate is false.
 * An immediate action does nothing here.
 */
package app.ui.listeners

import androidx.fragment.app.FragmentManager
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import app.presentation.screens.ScreenHost

class PendingAddAction(
    val fragment: BaseFragment<*>,
    val immediate: Boolean,
    val callback: (ScreenHost, FragmentManager) -> Unit
) : () -> Unit {
    override fun invoke() {
        if (!immediate) {
            this.fragment.pendingCallbacks.add(callback)
        }
    }
}
