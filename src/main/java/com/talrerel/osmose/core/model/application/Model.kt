/*
 * Holds the app's controller, which starts with store mode off and is replaced by start() with the
 * store_mode resource value.
 */
package com.talrerel.osmose.core.model.application

import android.content.Context
import com.talrerel.osmose.android.maisonsdumonde.R

/** The app model; its controller tells the store mode setting. */
object Model {
    class Controller(private val storeMode: Boolean) {
        fun isStoreModeEnabled() = storeMode
    }

    /**
     * Callers that reach controller() before start() see store mode off.
     */
    private var controller = Controller(false)

    fun start(context: Context) {
        controller = Controller(context.resources.getBoolean(R.bool.store_mode))
    }

    fun controller() = controller
}
