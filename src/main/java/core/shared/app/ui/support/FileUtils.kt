/*
 * Resolves a name to a file in the app's private files directory without creating the file.
 */
package core.shared.app.ui.support

import android.content.Context
import java.io.File

object FileUtils {
    /** The file of that name in the app's own files folder. */
    fun getFile(context: Context, name: String) = File(context.filesDir, name)
}
