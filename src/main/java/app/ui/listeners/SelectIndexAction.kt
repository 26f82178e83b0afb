/*
 * Sets the adapter's selected index to index, then refreshes that same index.
 */
package app.ui.listeners

class SelectIndexAction(private val owner: DisplayHost, private val index: Int) : () -> Unit {
    override fun invoke() {
        owner.fragment.adapter!!.apply {
            selectedIndex = index
            refreshIndex(index)
        }
    }
}
