/*
 * Wraps an error with whether it is shown; the message starts as the error's own and can be
 * replaced.
 */
package core.base.errors

/** An error to show or to keep silent, with the message the user reads. */
object ErrorNotice {
    enum class Visibility { DISPLAYED, SILENT }

    class Notice(val visibility: Visibility, val error: Throwable) {
        var message: String? = error.message
    }
}
