/*
 * Drives a single TextView as the menu header: its text is the title, its left compound drawable
 * is the back arrow, and a click while bound asks the hosting Activity to go back.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView

/** The menu's title line, with a back arrow that goes back when shown. */
class ProjectMenuHeader(view: View) {
    private val title = view as TextView

    fun showBackButton(show: Boolean, animated: Boolean) {
        // Zero means no drawable, so hiding the button clears the arrow; the other three sides
        // always stay empty.
        title.setCompoundDrawablesWithIntrinsicBounds(if (show) android.R.drawable.ic_menu_revert else 0, 0, 0, 0)
        // Clickability follows the arrow; call this after bind, since setting a click listener
        // makes a view clickable again.
        title.isClickable = show
    }

    fun addInputs(text: String, animated: Boolean) {
        title.text = text
    }

    fun bind(savedInstanceState: Bundle?) {
        // The context is used only if it is an Activity; otherwise the click does nothing.
        title.setOnClickListener { (title.context as? Activity)?.onBackPressed() }
    }

    fun unbind() {
        title.setOnClickListener(null)
    }
}
