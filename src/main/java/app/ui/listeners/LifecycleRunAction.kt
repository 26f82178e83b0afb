/*
 * Holds a fragment callback. When invoked, it passes NoopAction and a LifecycleAwareAction
 * wrapping itself to launchWhenReady.
 */
package app.ui.listeners

import com.talrerel.osmose.android.activities.fragments.BaseFragment
import app.presentation.screens.ScreenHost
import androidx.fragment.app.FragmentManager

class LifecycleRunAction(
    val fragment: BaseFragment<*>,
    val callback: (ScreenHost, FragmentManager) -> Unit,
    val runOnce: Boolean
) : () -> Unit {
    override fun invoke() {
        this.fragment.launchWhenReady(NoopAction, LifecycleAwareAction(this))
    }
}
