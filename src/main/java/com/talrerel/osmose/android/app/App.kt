/*
 * Sets up the app's shared state once at process start, in this order: the screen awake manager,
 * analytics with its enabled flag, the model, the intro video flag from resources, and the cached
 * data layer.
 */
package com.talrerel.osmose.android.app

import android.app.Application
import com.talrerel.osmose.android.maisonsdumonde.R
import com.talrerel.osmose.android.util.screen.ScreenAwakeManager
import com.talrerel.osmose.core.datalayer.DataLayerCache
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import core.base.analytics.AnalyticsHub

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        screenAwakeManager = ScreenAwakeManager()
        AnalyticsHub.start(resources.getBoolean(R.bool.analytics_enabled))
        Model.start(this)
        ModelConfiguration.isIntroductiveVideoEnabled = resources.getBoolean(R.bool.introductive_video_enabled)
        DataLayerCache.load(this)
    }

    companion object {
        /**
         * Assigned in onCreate; reading it before that throws
         * UninitializedPropertyAccessException.
         */
        lateinit var screenAwakeManager: ScreenAwakeManager
    }
}
