/*
 * Finishes the collected items list and passes it to the adapter. In fullscreen mode it appends a
 * non-content item of the screen height, then a content item sized to the navigation buttons
 * height.
 */
package app.ui.listeners

import app.adapters.ScreenItem
import app.views.panels.state.ScreenState
import com.talrerel.osmose.android.maisonsdumonde.R
import io.reactivex.rxjava3.functions.Action

class FullscreenItemsRunnable(private val host: ItemsHost) : Action {
    override fun run() {
        with(host.items) {
            // The && order means screenState is read only when the list is non-empty.
            if (isNotEmpty() && host.fragment.screenState!!.mode() == ScreenState.Mode.FULLSCREEN) {
                add(ScreenItem.Item(host.fragment.adapter!!, screenContent = false, height = host.fragment.sizes!!.height()))
            }

            // An empty list gets no extra items. For example, three items in fullscreen become
            // five.
            if (isNotEmpty()) {
                host.items.add(ScreenItem.Item(
                    host.fragment.adapter!!,
                    screenContent = true,
                    height = host.fragment.resources.getDimensionPixelOffset(R.dimen.navigation_buttons_height)
                ))
            }
        }

        host.fragment.adapter!!.setItems(host.items)
    }
}
