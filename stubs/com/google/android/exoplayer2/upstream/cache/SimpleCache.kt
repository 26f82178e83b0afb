// Stand-in for ExoPlayer 2's cache (not served here): a folder that is held until release().
package com.google.android.exoplayer2.upstream.cache

import java.io.File

/**
 * Stores no media, unlike ExoPlayer's cache.
 */
class SimpleCache(val cacheDir: File) {
    var isReleased = false
        private set

    init {
        cacheDir.mkdirs()
    }

    fun release() {
        isReleased = true
    }
}
