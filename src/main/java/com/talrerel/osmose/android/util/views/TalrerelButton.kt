/*
 * Applies the shared button look in init, so every instance, whether made in code or XML, gets the
 * state background, white text, and text as written rather than in all caps.
 */
package com.talrerel.osmose.android.util.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.Button
import com.talrerel.osmose.android.maisonsdumonde.R

/** The app's menu button: its background tells the normal, selected and disabled states apart. */
class TalrerelButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : Button(context, attrs) {
    init {
        setBackgroundResource(R.drawable.talrerel_button_background)
        setTextColor(Color.WHITE)
        isAllCaps = false
    }
}
