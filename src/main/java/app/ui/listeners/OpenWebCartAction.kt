/*
 * Opens WebViewCart from the owner fragment's activity; requireActivity throws when the fragment
 * is detached.
 */
package app.ui.listeners

import com.talrerel.osmose.android.activities.fragments.WebViewCart

class OpenWebCartAction(private val owner: OpenWebCartHost) : () -> Unit {
    override fun invoke() {
        WebViewCart.start(owner.fragment.requireActivity())
    }
}
