// Stand-in for ExoPlayer 2's upstream types (not served here): only what VideoPlayer and its
// cache call.
package com.google.android.exoplayer2.upstream

import android.content.Context

/**
 * The bandwidth meter builder ignores context, which ExoPlayer's builder uses for estimates.
 */
class DefaultAllocator(val trimOnReset: Boolean, val individualAllocationSize: Int)

class DefaultBandwidthMeter private constructor() {
    class Builder(context: Context?) {
        fun build() = DefaultBandwidthMeter()
    }
}

interface DataSource {
    interface Factory {
        fun createDataSource(): DataSource
    }
}
