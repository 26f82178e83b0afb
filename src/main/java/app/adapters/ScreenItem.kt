/*
 * Wraps a catalog or a blank spacer for ScreenAdapter. The private constructor allows only two
 * shapes: a catalog with height 0, or no catalog with a height.
 */
package app.adapters

import com.talrerel.osmose.core.model.objects.server.Catalog

/** A row of a screen's list: a catalog, or a blank row of a given height. */
sealed class ScreenItem {
    class Item private constructor(
        val adapter: ScreenAdapter,
        val catalog: Catalog?,
        val screenContent: Boolean,
        val height: Int
    ) : ScreenItem() {
        constructor(adapter: ScreenAdapter, catalog: Catalog) : this(adapter, catalog, true, 0)
        constructor(adapter: ScreenAdapter, screenContent: Boolean, height: Int) : this(adapter, null, screenContent, height)
    }
}
