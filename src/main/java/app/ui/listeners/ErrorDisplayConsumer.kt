/*
 * Shows any error from the stream through the fragment's error display. The notice is marked as
 * displayed, carries the exception and uses the generic error string as its message.
 */
package app.ui.listeners

import com.talrerel.osmose.android.maisonsdumonde.R
import core.base.errors.ErrorNotice
import io.reactivex.rxjava3.functions.Consumer

class ErrorDisplayConsumer(private val host: ItemsHost) : Consumer<Throwable> {
    override fun accept(ex: Throwable) {
        host.fragment.errorDisplay!!.show(ErrorNotice.Notice(ErrorNotice.Visibility.DISPLAYED, ex).apply {
            message = host.fragment.getString(R.string.error_generic)
        })
    }
}
