/*
 * Hosts the app's screens in one activity. onCreate applies the fullscreen extra and inflates the
 * layout. On a fresh start only, it adds the screen that the screen extra names and queues the
 * intro video when VideoPlayer returns a URL. The activity also serves screens as their ScreenHost
 * and AppProjectController, keeps one ParametricController per target, and records by key the
 * fragment managers that screens attach.
 */
package com.talrerel.osmose.android.activities

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.presentation.screens.ScreenHost
import app.ui.listeners.LifecycleAwareAction
import app.ui.listeners.LifecycleRunAction
import app.ui.listeners.PendingAddAction
import com.talrerel.osmose.android.activities.fragments.BarCodeFragment
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.activities.fragments.ScreenshotatorFragment
import com.talrerel.osmose.android.activities.fragments.WebViewCart
import com.talrerel.osmose.android.activities.fragments.camera.CameraFragment
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogParametricFragment
import com.talrerel.osmose.android.activities.fragments.visualization.ToolProjectMenu
import com.talrerel.osmose.android.interfaces.controllers.AppProjectController
import com.talrerel.osmose.android.interfaces.controllers.CatalogController
import com.talrerel.osmose.android.interfaces.controllers.Controller
import com.talrerel.osmose.android.interfaces.controllers.catalog.ParametricController
import com.talrerel.osmose.android.maisonsdumonde.R
import com.talrerel.osmose.android.util.videoplayer.VideoPlayer
import com.talrerel.osmose.core.feedback.reports.Feedback

/**
 * The launcher: one container showing the screen that the "screen" extra names (the
 * screenshotator by default), with the intro video over it, and the controllers the screens ask
 * for.
 */
open class MainActivity : FragmentActivity(), ScreenHost, AppProjectController {
    val feedback = Feedback()
    val attachedScreens = HashMap<String, FragmentManager>()
    private val parametricControllers = HashMap<CatalogController.Target, ParametricController>()
    /**
     * Read from the intent on each access, so onCreate and controllerFor both see the launch
     * value.
     */
    val isFullscreen get() = intent.getBooleanExtra(EXTRA_FULLSCREEN, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The flag is only ever added here: a false or missing extra leaves the window's flags as
        // they are.
        if (isFullscreen) window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_main)
        // On recreation the fragment manager restores the screen it had, so adding one again here
        // would give two.
        if (savedInstanceState == null) {
            // A missing extra and an unknown name both end in the screenshotator, through
            // screenFor's else branch.
            val screen = screenFor(intent.getStringExtra(EXTRA_SCREEN) ?: SCREEN_SCREENSHOTATOR)
            // Queued before the add, while the screen has no activity yet.
            VideoPlayer.getVideoUrl(this)?.let { url -> showIntroVideo(screen, url) }
            supportFragmentManager.beginTransaction().add(R.id.main_container, screen).commitNow()
        }
    }

    /** Queued on the screen before it is added, so the video goes in once the screen has started. */
    private fun showIntroVideo(screen: BaseFragment<*>, url: String) {
        val addVideo = { host: ScreenHost, fragmentManager: FragmentManager ->
            VideoPlayer.addVideoFragment(fragmentManager, host.overlayContainer(), url, null)
        }
        // The screen is not attached yet, so its activity is null and launchWhenReady runs the
        // PendingAddAction fallback rather than the lifecycle-aware action.
        screen.launchWhenReady(
            PendingAddAction(screen, false, addVideo),
            LifecycleAwareAction(LifecycleRunAction(screen, addVideo, false))
        )
    }

    private fun screenFor(name: String): BaseFragment<*> = when (name) {
        SCREEN_PROJECT_MENU -> ToolProjectMenu()
        SCREEN_CAMERA -> CameraFragment()
        SCREEN_BARCODE -> BarCodeFragment()
        SCREEN_CART -> WebViewCart()
        SCREEN_PARAMETRIC -> CatalogParametricFragment.forFirstItem(this)
        else -> ScreenshotatorFragment()
    }

    /**
     * Throws if the layout has no main_overlay view, so call it only after setContentView.
     */
    override fun overlayContainer(): View = findViewById<View>(R.id.main_overlay)!!

    fun getController(type: Controller.Type): Controller = when (type) {
        Controller.Type.PROJECTS_IN_ACTIVITY -> this
    }

    /**
     * A second attach under the same key replaces the fragment manager kept for that key.
     */
    override fun attach(key: String, fragmentManager: FragmentManager) {
        attachedScreens[key] = fragmentManager
    }

    /**
     * One controller per target, made on the first request; its mode is fixed by isFullscreen at
     * that moment and reused afterwards.
     */
    fun controllerFor(target: CatalogController.Target): CatalogController = parametricControllers.getOrPut(target) {
        ParametricController(if (isFullscreen) ParametricController.Mode.FULLSCREEN else ParametricController.Mode.NORMAL)
    }

    fun statusBarHeight(): Int {
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier returns 0 when the platform has no such dimension, and the height is then
        // 0.
        return if (id == 0) 0 else resources.getDimensionPixelSize(id)
    }

    companion object {
        const val EXTRA_SCREEN = "screen"
        const val EXTRA_FULLSCREEN = "fullscreen"
        const val SCREEN_SCREENSHOTATOR = "screenshotator"
        const val SCREEN_PROJECT_MENU = "project_menu"
        const val SCREEN_CAMERA = "camera"
        const val SCREEN_BARCODE = "barcode"
        const val SCREEN_CART = "cart"
        const val SCREEN_PARAMETRIC = "parametric"
    }
}
