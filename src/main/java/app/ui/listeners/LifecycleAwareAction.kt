/*
 * When the fragment is at least STARTED, runs the callback from a LifecycleRunAction with the host
 * and the parent fragment manager. Otherwise it queues the callback in pendingCallbacks, unless
 * runOnce is set.
 */
package app.ui.listeners

import androidx.lifecycle.Lifecycle
import app.presentation.screens.ScreenHost

class LifecycleAwareAction(private val holder: LifecycleRunAction) : (ScreenHost, () -> Unit) -> Unit {
    override fun invoke(fragmentHolder: ScreenHost, @Suppress("UNUSED_PARAMETER") action: () -> Unit) {
        // Runs the callback right away once started, otherwise queues it on the fragment
        if (holder.fragment.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            holder.callback.invoke(fragmentHolder, holder.fragment.parentFragmentManager)
        } else {
            // With runOnce true, a call made before STARTED drops the callback instead of queueing
            // it.
            if (!holder.runOnce) {
                holder.fragment.pendingCallbacks.add(holder.callback)
            }
        }
    }
}
