/*
 * Reads the bundled version.json on each call to read and wraps its video URL.
 */
package com.talrerel.osmose.core.datalayer.cached

import android.content.Context
import org.json.JSONObject

/** The shipped version data (assets/version.json): the intro video's URL. */
class VersionData(private val version: Version) {
    class Version(val videoUrl: String)

    fun get() = version

    companion object {
        /**
         * Throws if the asset is missing or is not a JSON object; a missing videoUrl gives the
         * default that optString returns.
         */
        fun read(context: Context) = VersionData(
            Version(JSONObject(context.assets.open("version.json").bufferedReader().use { it.readText() }).optString("videoUrl"))
        )
    }
}
