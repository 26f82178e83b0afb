/*
 * Declares the filter's criterion and option as serializable value types that are compared by
 * name.
 */
package com.talrerel.osmose.android.interfaces.controllers.catalog

import java.io.Serializable

interface CatalogParametrics {
    interface Filter {
        /**
         * These are data classes, so equal names give equal values, and they work as set and map
         * keys.
         */
        data class Criterion(val name: String) : Serializable
        data class Option(val name: String) : Serializable
    }
}
