/*
 * Holds the data read at start in one shared instance; load replaces that instance, and it stays
 * null until load has run.
 */
package com.talrerel.osmose.core.datalayer

import android.content.Context
import com.talrerel.osmose.core.datalayer.cached.VersionData

/** The data the app loads at start, by key. */
class DataLayerCache private constructor(private val entries: Map<Key, Any>) {
    enum class Key { VERSION }

    /**
     * Returns null for a key with no entry; values are stored as Any, so callers must cast them.
     */
    fun get(key: Key) = entries[key]

    companion object {
        var instance: DataLayerCache? = null

        fun load(context: Context) {
            instance = DataLayerCache(mapOf(Key.VERSION to VersionData.read(context)))
        }
    }
}
