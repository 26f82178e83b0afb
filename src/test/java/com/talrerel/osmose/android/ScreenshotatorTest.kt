/*
 * Robolectric tests of the start screen, the ScreenshotatorFragment that MainActivity shows when
 * no screen is named. They check the adapter's items: the catalogs, an optional status-bar spacer
 * and the navigation item. They also cover the generic error display, selecting an item, each tool
 * button's analytics event, the persisted detailed-reports switch, and the back and forward
 * buttons of the cart's web view.
 */
package com.talrerel.osmose.android

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ListView
import android.widget.Switch
import android.widget.TextView
import app.ui.listeners.ErrorDisplayConsumer
import app.ui.listeners.ItemsHost
import com.talrerel.osmose.android.activities.fragments.ScreenshotatorFragment
import com.talrerel.osmose.android.activities.fragments.WebViewCart
import com.talrerel.osmose.android.maisonsdumonde.R
import core.base.analytics.AnalyticsHub
import core.base.tools.events.ReportEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class ScreenshotatorTest {
    private fun open(fullscreen: Boolean = false) = startScreen(null, fullscreen)

    @Test
    fun theStartListsTheShippedCatalogsThenTheNavigationItem() {
        val adapter = open().screen<ScreenshotatorFragment>().adapter!!
        // The navigation item carries no catalog, so its name maps to null and it closes the list
        // after the three catalogs.
        assertEquals(listOf("Living room", "Bedroom", "Kitchen", null), (0 until adapter.count).map { adapter.getItem(it).catalog?.name })
        val navigation = adapter.getItem(3)
        assertTrue(navigation.screenContent)
        // A second open() starts another activity, used here only to read
        // navigation_buttons_height in pixels.
        assertEquals(open().get().resources.getDimensionPixelOffset(R.dimen.navigation_buttons_height), navigation.height)
    }

    @Test
    fun fullscreenPutsTheStatusBarSpacerBeforeTheNavigationItem() {
        val start = open(fullscreen = true)
        val adapter = start.screen<ScreenshotatorFragment>().adapter!!
        // Fullscreen adds one item: the three catalogs, the spacer at index 3, and the navigation
        // item moved to index 4.
        assertEquals(5, adapter.count)
        val spacer = adapter.getItem(3)
        assertFalse(spacer.screenContent)
        assertEquals(start.get().statusBarHeight(), spacer.height)
        assertTrue(adapter.getItem(4).screenContent)
    }

    @Test
    fun aFailedLoadShowsTheGenericErrorNotItsMessage() {
        val fragment = open().screen<ScreenshotatorFragment>()
        // The IOException's own message must not appear on screen; only error_generic is shown.
        ErrorDisplayConsumer(ItemsHost(fragment)).accept(IOException("catalogs.json unreadable"))
        val error = fragment.requireView().requireViewById<TextView>(R.id.screenshotator_error)
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals(fragment.getString(R.string.error_generic), error.text.toString())
    }

    @Test
    fun aTapSelectsThatCatalog() {
        val fragment = open().screen<ScreenshotatorFragment>()
        val list = fragment.requireView().requireViewById<ListView>(R.id.screenshotator_list)
        // Position 1 with id 1 stands for a tap on the second catalog, Bedroom.
        list.performItemClick(list, 1, 1)
        assertEquals(1, fragment.adapter!!.selectedIndex)
    }

    @Test
    fun eachToolButtonRecordsItsOwnEvent() {
        val buttons = open().screen<ScreenshotatorFragment>().requireView().requireViewById<ViewGroup>(R.id.screenshotator_buttons)
        (0 until buttons.childCount).forEach { buttons.getChildAt(it).performClick() }
        // The recorded events must equal every SCREENSHOTATOR_ value in declaration order. A
        // button that records no event, or records two, fails the test, as does a different button
        // order.
        assertEquals(ReportEvent.values().filter { it.name.startsWith("SCREENSHOTATOR_") }, AnalyticsHub.current().events)
    }

    @Test
    fun toolsConfigOpensWithTheDetailedReportsSwitchSavedForNextTime() {
        val view = open().screen<ScreenshotatorFragment>().requireView()
        val config = view.requireViewById<View>(R.id.screenshotator_tools_config)
        assertEquals(View.GONE, config.visibility)
        view.requireViewById<View>(R.id.screenshotator_tools_config_button).performClick()
        assertEquals(View.VISIBLE, config.visibility)
        // The switch is set on the first activity; a second activity opened on the same
        // application must then show it checked.
        view.requireViewById<Switch>(R.id.screenshotator_detailed_reports).isChecked = true

        val again = open().screen<ScreenshotatorFragment>().requireView()
        assertTrue(again.requireViewById<Switch>(R.id.screenshotator_detailed_reports).isChecked)
    }

    @Test
    fun theCartOpensAndStepsBackAndForward() {
        val start = open()
        start.screen<ScreenshotatorFragment>().requireView().requireViewById<View>(R.id.screenshotator_cart_button).performClick()
        // The click's fragment transaction runs only once the main looper is drained.
        idle()
        val cart = start.screen<WebViewCart>()
        val webView = cart.requireView().requireViewById<WebView>(R.id.web_cart_view)
        val page = cart.getString(R.string.cart_url)
        assertEquals(page, webView.url)
        // The page's link, followed as the WebView would.
        shadowOf(webView).pushEntryToHistory(page)
        // With two history entries, back returns to the cart page and forward goes to
        // delivery.html again.
        shadowOf(webView).pushEntryToHistory("file:///android_asset/cart/delivery.html")
        cart.requireView().requireViewById<View>(R.id.web_cart_back).performClick()
        assertEquals(page, webView.url)
        cart.requireView().requireViewById<View>(R.id.web_cart_forward).performClick()
        assertEquals("file:///android_asset/cart/delivery.html", webView.url)
    }
}
