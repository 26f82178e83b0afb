/*
 * Runs a fixed-length alpha animation on a view and lets callers cancel whatever animation is
 * running on it. start() sets visibility on the correct side of the fade and then calls
 * onAnimationEnd from the end action.
 */
package com.talrerel.osmose.android.util

import android.animation.Animator
import android.view.View

enum class AnimationType { ALPHA_IN, ALPHA_OUT }

/** Fades a view in (made visible first) or out (gone at the end), then runs onAnimationEnd. */
class ViewAnimator(private val view: View, private val type: AnimationType, private val listener: Animator.AnimatorListener?) {
    /**
     * Read only when the animation ends, so it may still be set after start().
     */
    var onAnimationEnd: (() -> Unit)? = null

    fun start() {
        // Visibility is turned on before fading in, or the rising alpha would not be seen.
        if (type == AnimationType.ALPHA_IN) view.visibility = View.VISIBLE
        view.animate().alpha(if (type == AnimationType.ALPHA_IN) 1f else 0f).setDuration(DURATION_MS).setListener(listener)
            .withEndAction {
                // The view goes GONE only at the end, so the fade-out stays visible; the end
                // action does not run if the animation is cancelled.
                if (type == AnimationType.ALPHA_OUT) view.visibility = View.GONE
                onAnimationEnd?.invoke()
            }
    }

    companion object {
        const val DURATION_MS = 300L
    }
}

object ViewUtils {
    /**
     * Cancelling skips any end action, so the view keeps whatever visibility and alpha it had at
     * that moment.
     */
    fun cancelAnimation(view: View) = view.animate().cancel()
}
