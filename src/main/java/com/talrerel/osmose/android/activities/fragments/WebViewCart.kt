/*
 * Hosts a WebView showing the cart page. The view is inflated, given a plain WebViewClient and the
 * cart_url string, and the back and forward buttons run their actions through executeOptional.
 * start() replaces the main container with a new instance and puts the transaction on the back
 * stack, so Back returns to the previous screen.
 */
package com.talrerel.osmose.android.activities.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.FragmentActivity
import app.ui.listeners.WebViewBackAction
import app.ui.listeners.WebViewForwardAction
import com.talrerel.osmose.android.maisonsdumonde.R
import com.talrerel.osmose.android.util.holders.BaseViewHolder

/** The cart page (the cart_url setting) in a WebView, with back and forward buttons. */
class WebViewCart : BaseFragment<WebViewCart.Host>() {
    override fun createViewHolder(root: View) = Host(root)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflateView(inflater, container, savedInstanceState, R.layout.fragment_web_cart).also {
            executeOptional {
                // A plain WebViewClient keeps the links the page opens inside this WebView instead
                // of handing them to another app.
                webView().webViewClient = WebViewClient()
                webView().loadUrl(getString(R.string.cart_url))
                findView(R.id.web_cart_back).setOnClickListener { executeOptional(WebViewBackAction) }
                findView(R.id.web_cart_forward).setOnClickListener { executeOptional(WebViewForwardAction) }
            }
        }

    class Host(root: View) : BaseViewHolder(root) {
        /**
         * The view is looked up on each call rather than kept in a field.
         */
        fun webView() = findView(R.id.web_cart_view) as WebView
    }

    companion object {
        fun start(activity: FragmentActivity) {
            activity.supportFragmentManager.beginTransaction()
                .replace(R.id.main_container, WebViewCart())
                .addToBackStack(null)
                .commit()
        }
    }
}
