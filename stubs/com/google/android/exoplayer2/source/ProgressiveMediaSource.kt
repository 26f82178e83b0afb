// Stand-in for ExoPlayer 2's progressive source (not served here): the URI that MediaPlayer opens.
package com.google.android.exoplayer2.source

import android.net.Uri
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.upstream.DataSource

/**
 * The factory ignores extractorsFactory, which ExoPlayer's factory uses to parse the stream.
 */
class ProgressiveMediaSource private constructor(val uri: Uri, val dataSource: DataSource?) {
    class Factory(private val dataSourceFactory: DataSource.Factory?, extractorsFactory: DefaultExtractorsFactory) {
        fun createMediaSource(uri: Uri) = ProgressiveMediaSource(uri, dataSourceFactory?.createDataSource())
    }
}
