/*
 * Small view helpers: hiding the soft keyboard for a view, and reading a color against the
 * context's theme.
 */
package com.talrerel.osmose.android.util

import android.content.Context
import android.content.res.Resources
import android.view.View
import android.view.inputmethod.InputMethodManager

object KeyboardUtils {
    /** Drops the view's focus and hides the keyboard it opened. */
    fun hideKeyboard(view: View?) {
        // A null view is ignored.
        view ?: return
        // Focus is cleared first, then the keyboard is hidden through the view's window token;
        // flag 0 adds no extra conditions to the hide.
        view.clearFocus()
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
    }
}

object ResourceUtils {
    /**
     * The context's theme is passed so that themed colors resolve.
     */
    fun getColor(context: Context, id: Int) = context.resources.getColor(id, context.theme)
}
