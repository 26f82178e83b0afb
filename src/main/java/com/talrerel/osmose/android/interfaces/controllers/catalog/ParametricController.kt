/*
 * Holds the last applied selection of criteria and options for one catalog target, with a mode
 * fixed at construction; apply replaces both sets at once.
 */
package com.talrerel.osmose.android.interfaces.controllers.catalog

import com.talrerel.osmose.android.interfaces.controllers.CatalogController

/** Keeps the filter selection of a catalog target; niche is set from the item that is filtered. */
class ParametricController(private val mode: Mode) : CatalogController {
    enum class Mode { NORMAL, FULLSCREEN }

    var niche = false
    /**
     * Writable only through apply, which replaces the whole set rather than adding to it; empty
     * until the first apply.
     */
    var criteria: Set<CatalogParametrics.Filter.Criterion?> = emptySet()
        private set
    var options: Set<CatalogParametrics.Filter.Option?> = emptySet()
        private set

    fun mode() = mode

    fun apply(criteria: Set<CatalogParametrics.Filter.Criterion?>, options: Set<CatalogParametrics.Filter.Option?>) {
        // The given sets are kept as passed, not copied, so a mutable set the caller still holds
        // can change later.
        this.criteria = criteria
        this.options = options
    }
}
