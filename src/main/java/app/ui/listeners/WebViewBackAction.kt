/*
 * Calls goBack on the host's web view, one step back in its history.
 */
package app.ui.listeners

import com.talrerel.osmose.android.activities.fragments.WebViewCart

object WebViewBackAction : (WebViewCart.Host) -> Unit {
    override fun invoke(fragmentHolder: WebViewCart.Host) {
        fragmentHolder.webView().goBack()
    }
}
