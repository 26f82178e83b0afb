package app.ui.listeners

import app.adapters.ScreenItem
import com.talrerel.osmose.core.model.objects.server.Catalog
import io.reactivex.rxjava3.functions.Consumer

/**
 * Adds each received catalog to the host items list, in arrival order.
 */
class CatalogCollector<T>(private val collector: ItemsHost) : Consumer<T> {
    override fun accept(item: T) {
        // Any item that is not a Catalog fails here with ClassCastException.
        val catalog = item as Catalog
        collector.items.add(ScreenItem.Item(collector.fragment.adapter!!, catalog))
    }
}
