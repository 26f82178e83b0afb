/*
 * Keeps an activity's screen on through the window's FLAG_KEEP_SCREEN_ON. keepScreenOn records the
 * activity's class name and the video flag in shared companion state. The replaceable policy
 * decides, from those requests or from store mode, whether a given activity keeps the screen on.
 */
package com.talrerel.osmose.android.util.screen

import android.app.Activity
import android.view.WindowManager
import com.talrerel.osmose.core.model.application.Model

/** Keeps an activity's screen on while a video plays in it, or always in store mode. */
class ScreenAwakeManager {
    fun keepScreenOn(activity: Activity) {
        isVideoPlaying = true
        // Requests are keyed by class name, so all instances of one activity class share a
        // request, and adding it twice changes nothing.
        keepAwakeRequests.add(activity.javaClass.name)
        // The flag keeps the screen on only while this window is visible.
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    fun interface Policy {
        fun keepsScreenOn(requests: Set<String>, activity: Activity): Boolean
    }

    companion object {
        var isVideoPlaying = false
        val keepAwakeRequests = HashSet<String>()
        /**
         * Example: with a video playing and a request for this activity's class, the policy
         * returns true; otherwise it is true only when store mode is on.
         */
        var policy = Policy { requests, activity ->
            (isVideoPlaying && activity.javaClass.name in requests) || Model.controller().isStoreModeEnabled()
        }
    }
}
