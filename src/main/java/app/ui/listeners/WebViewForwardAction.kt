/*
 * Calls goForward on the host's web view, one step forward in its history.
 */
package app.ui.listeners

import com.talrerel.osmose.android.activities.fragments.WebViewCart

object WebViewForwardAction : (WebViewCart.Host) -> Unit {
    override fun invoke(fragmentHolder: WebViewCart.Host) {
        fragmentHolder.webView().goForward()
    }
}
