/*
 * Declares the controller contracts: a base interface with its type enum, one controller that
 * attaches by key to a FragmentManager, and the catalog controller, whose targets say whether they
 * sit in the drawer.
 */
package com.talrerel.osmose.android.interfaces.controllers

import androidx.fragment.app.FragmentManager

interface Controller {
    enum class Type { PROJECTS_IN_ACTIVITY }
}

interface AppProjectController : Controller {
    fun attach(key: String, fragmentManager: FragmentManager)
}

interface CatalogController : Controller {
    /**
     * Only DRAWER is in the drawer.
     */
    enum class Target(val isInDrawer: Boolean) { CATALOG(false), DRAWER(true) }
}
