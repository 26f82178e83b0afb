/*
 * A click opens the tools configuration on the fragment's tools panel.
 */
package app.ui.listeners

import android.view.View

class ToolsConfigClickListener(private val host: ToolsHost) : View.OnClickListener {
    override fun onClick(v: View?) {
        host.fragment.toolsPanel!!.openToolsConfig()
    }
}
