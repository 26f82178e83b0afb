/*
 * Holds one catalog item as read from the catalog data; it is Serializable, so it can be put in a
 * Bundle.
 */
package com.talrerel.osmose.android.runtimeObjects.navigation.catalog

import java.io.Serializable

/** An item of a catalog, with the filter criteria and options it offers; a niche item has an id. */
class CatalogItem(
    private val id: String?,
    val name: String,
    val criteria: List<String>,
    val options: List<String>
) : Serializable {
    /**
     * Null for an item whose id is null in the data.
     */
    fun id() = id
}
