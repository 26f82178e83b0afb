/*
 * Base holder that fragments create for their root view; its getters read context and resources
 * from the root on each access, and findView looks views up under that root.
 */
package com.talrerel.osmose.android.util.holders

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import com.talrerel.osmose.android.maisonsdumonde.R

/**
 * Holds a screen's root view and the views found in it; bind runs once the view is created and
 * unbind when it goes.
 */
open class BaseViewHolder(val root: View) {
    val context: Context get() = root.context
    val resources: Resources get() = root.resources
    /**
     * Read from a boolean resource, so it follows the resource qualifiers of the current
     * configuration.
     */
    val isSmallScreen: Boolean get() = resources.getBoolean(R.bool.is_small_screen)

    /**
     * Throws NullPointerException when no view under the root has that id.
     */
    fun findView(id: Int): View = root.findViewById<View>(id)!!

    open fun bind(savedInstanceState: Bundle?) = Unit
    open fun unbind() = Unit
}
