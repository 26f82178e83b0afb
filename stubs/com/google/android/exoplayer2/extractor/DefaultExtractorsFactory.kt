// Stand-in for ExoPlayer 2's extractors (not served here): MediaPlayer reads the container itself.
package com.google.android.exoplayer2.extractor

/**
 * Empty, unlike ExoPlayer's, which builds extractors.
 */
class DefaultExtractorsFactory
