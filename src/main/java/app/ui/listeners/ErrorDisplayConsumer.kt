package app.ui.listeners

import com.talrerel.osmose.android.maisonsdumonde.R
import core.base.errors.ErrorNotice
import io.reactivex.rxjava3.functions.Consumer

/**
 * Shows any received Throwable with the generic error text rather than its message.
 */
class ErrorDisplayConsumer<T>(private val host: ItemsHost) : Consumer<T> {
    override fun accept(item: T) {
        // Any item that is not a Throwable fails here with ClassCastException.
        val ex = item as Throwable
        host.fragment.errorDisplay!!.show(ErrorNotice.Notice(ErrorNotice.Visibility.DISPLAYED, ex).apply {
            message = host.fragment.getString(R.string.error_generic)
        })
    }
}
