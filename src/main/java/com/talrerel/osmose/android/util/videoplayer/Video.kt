/*
 * Describes a video by its URL. An absolute path becomes a file URI and anything else is parsed as
 * given, and isStored checks whether that URI is local.
 */
package com.talrerel.osmose.android.util.videoplayer

import android.content.ContentResolver
import android.net.Uri
import java.io.File
import java.io.Serializable

/** A video by its URL; stored when it is a file on the device or a resource of the app. */
class Video(val url: String) : Serializable {
    /**
     * This is a getter, so each read makes a new Lazy and parses the URI again. Example:
     * /data/v.mp4 gives a file URI, while an http URL keeps its http scheme.
     */
    val uri: Lazy<Uri> get() = lazy { if (url.startsWith("/")) Uri.fromFile(File(url)) else Uri.parse(url) }

    val isStored: Lazy<Boolean>
        get() = lazy {
            when (uri.value.scheme) {
                // A file counts as stored only if it exists at the time of the check.
                ContentResolver.SCHEME_FILE -> File(uri.value.path!!).exists()
                ContentResolver.SCHEME_ANDROID_RESOURCE -> true
                else -> false
            }
        }
}
