/*
 * Acts as the player's DataSource.Factory, backed by one SimpleCache in a video folder under the
 * app's cache directory; the cache is created with the first data source, and isCacheCreated
 * records that it was.
 */
package com.talrerel.osmose.android.util.videoplayer

import android.content.Context
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import java.io.File

/** Gives the player its data sources, over a cache in the app's cache folder made on first use. */
class VideoCache(private val context: Context, val bandwidthMeter: DefaultBandwidthMeter) : DataSource.Factory {
    var isCacheCreated = false
    /**
     * Lazy, so the folder is opened only when the first data source is made, and one VideoCache
     * never builds a second SimpleCache over the same folder.
     */
    val simpleCache by lazy { SimpleCache(File(context.cacheDir, "video")).also { isCacheCreated = true } }

    override fun createDataSource() = object : DataSource {
        // Every data source shares the one cache.
        val cache = simpleCache
    }
}
