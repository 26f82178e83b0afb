/*
 * Reads the bundled catalogs.json into Catalog objects. all() reads the asset text and read()
 * parses it, and load() wraps that in a deferred Observable that emits each catalog in turn.
 */
package com.talrerel.osmose.core.model.objects.server

import android.content.Context
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import io.reactivex.rxjava3.core.Observable
import org.json.JSONArray

/** A catalog of the shipped catalog data (assets/catalogs.json), with its items. */
class Catalog(val id: String, val name: String, val items: List<CatalogItem>) {
    companion object {
        const val FILE = "catalogs.json"

        /**
         * defer puts off reading the asset until subscription, so every subscriber reads the file
         * again, and a read or parse failure reaches onError instead of being thrown here.
         */
        fun load(context: Context): Observable<Catalog> = Observable.defer { Observable.fromIterable(all(context)) }

        fun all(context: Context) = read(context.assets.open(FILE).bufferedReader().use { it.readText() })

        /**
         * Expects a JSON array of objects with id, name and items; each item has name, criteria
         * and options arrays and an id that may be null. Any other missing key throws
         * JSONException.
         */
        fun read(json: String): List<Catalog> {
            val catalogs = JSONArray(json)
            return (0 until catalogs.length()).map { i ->
                val catalog = catalogs.getJSONObject(i)
                val items = catalog.getJSONArray("items")
                Catalog(catalog.getString("id"), catalog.getString("name"), (0 until items.length()).map { j ->
                    val item = items.getJSONObject(j)
                    // An item whose id is JSON null, or has no id at all, gets a null id.
                    CatalogItem(
                        if (item.isNull("id")) null else item.getString("id"),
                        item.getString("name"),
                        strings(item.getJSONArray("criteria")),
                        strings(item.getJSONArray("options"))
                    )
                })
            }
        }

        /**
         * Each entry must be a string or a value that getString can coerce to one.
         */
        private fun strings(array: JSONArray) = (0 until array.length()).map { array.getString(it) }
    }
}
