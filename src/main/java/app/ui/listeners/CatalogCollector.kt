/*
 * Adds each emitted Catalog to the host's shared items list as a screen item bound to the
 * fragment's adapter.
 */
package app.ui.listeners

import app.adapters.ScreenItem
import com.talrerel.osmose.core.model.objects.server.Catalog
import io.reactivex.rxjava3.functions.Consumer

class CatalogCollector(private val collector: ItemsHost) : Consumer<Catalog> {
    override fun accept(catalog: Catalog) {
        collector.items.add(ScreenItem.Item(collector.fragment.adapter!!, catalog))
    }
}
