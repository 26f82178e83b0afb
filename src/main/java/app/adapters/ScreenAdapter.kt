/*
 * Backs an Android list with a screen's catalog rows. setItems keeps the Item entries and redraws.
 * getView turns each entry into a text row or an empty spacer of the item's height, and
 * selectedIndex picks the one row drawn with the highlight background.
 */
package app.adapters

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.TextView

/** Shows the screen items: a catalog by its name, highlighted when it is the selected index. */
class ScreenAdapter : BaseAdapter() {
    private var items: List<ScreenItem.Item> = emptyList()
    /**
     * -1 matches no position, so no row is highlighted; changing this redraws nothing until
     * refreshIndex or another notify runs.
     */
    var selectedIndex = -1

    fun setItems(items: List<ScreenItem>) {
        this.items = items.filterIsInstance<ScreenItem.Item>()
        notifyDataSetChanged()
    }

    fun refreshIndex(index: Int) {
        // An out-of-range index, such as 3 with three items or -1, is ignored; an in-range one
        // redraws the whole list, not just that row.
        if (index in items.indices) notifyDataSetChanged()
    }

    override fun getCount() = items.size
    override fun getItem(position: Int) = items[position]
    override fun getItemId(position: Int) = position.toLong()
    /**
     * Spacer rows have no catalog, so the list treats them as not clickable.
     */
    override fun isEnabled(position: Int) = items[position].catalog != null

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = items[position]
        val catalog = item.catalog ?: return View(parent.context).apply {
            layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, item.height)
        }
        return TextView(parent.context).apply {
            text = catalog.name
            textSize = 18f
            setPadding(32, 24, 32, 24)
            setBackgroundColor(if (position == selectedIndex) Color.rgb(0xC8, 0xE6, 0xC9) else Color.TRANSPARENT)
        }
    }
}
