/*
 * Shows a catalog item's criteria and options as one CheckBox each, and passes the checked ones to
 * the parametric controller. The holder keeps a map from each Criterion or Option to its box.
 * refresh reads the checked boxes, splits them by type and hands them to applySelection, while
 * clearSelection only unchecks them.
 */
package com.talrerel.osmose.android.activities.fragments.catalog

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import com.talrerel.osmose.android.interfaces.controllers.CatalogController
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogParametrics.Filter.Criterion
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogParametrics.Filter.Option
import com.talrerel.osmose.android.maisonsdumonde.R
import com.talrerel.osmose.core.model.objects.server.Catalog

/** Filters a catalog item by its criteria and options, shown as checkable rows. */
class CatalogParametricFragment : CatalogParametricBaseFragment<CatalogParametricFragment.RowsHolder>() {
    override fun layoutRes() = R.layout.fragment_parametric_rows
    override fun title() = catalogItem.name
    override fun validateLabel() = getString(R.string.validate)
    override fun criteria() = catalogItem.criteria.map(::Criterion).toTypedArray()
    override fun options() = catalogItem.options.map(::Option).toTypedArray()

    /**
     * The boxes are built criteria first, then options. Criterion and Option are data classes, so
     * two choices of the same type and name are one key: the later box replaces the earlier one in
     * boxes, though both are added to the rows.
     */
    override fun createViewHolder(root: View) = RowsHolder(root).apply {
        (criteria().asList() + options()).forEach { choice ->
            boxes[choice] = CheckBox(context).apply {
                // A choice here is always a Criterion or an Option, so the cast holds.
                text = if (choice is Criterion) choice.name else (choice as Option).name
                rows.addView(this)
            }
        }
    }

    override fun applySelection(criteria: Set<Criterion?>, options: Set<Option?>) {
        // Throws if parametricController is null when a selection is applied.
        parametricController!!.apply(criteria, options)
    }

    override fun clearSelection() {
        // This only unchecks the boxes; the controller keeps its last selection until refresh
        // runs.
        executeOptional { boxes.values.forEach { it.isChecked = false } }
    }

    override fun refresh() {
        executeOptional {
            // Example: with criterion A and option B checked, this sends {A} as criteria and {B}
            // as options.
            val checked = boxes.filterValues { it.isChecked }.keys
            applySelection(checked.filterIsInstance<Criterion>().toSet(), checked.filterIsInstance<Option>().toSet())
        }
    }

    class RowsHolder(root: View) : Holder(root) {
        val rows by lazy { findView(R.id.fragment_parametric_rows) as LinearLayout }
        /**
         * Keyed by Any because it holds both Criterion and Option keys; the linked map keeps
         * insertion order.
         */
        val boxes = LinkedHashMap<Any, CheckBox>()
    }

    companion object {
        /** The filter of the first item of the shipped catalogs. */
        fun forFirstItem(context: Context) = CatalogParametricFragment().apply {
            // Throws NoSuchElementException if there are no catalogs or the first catalog has no
            // items.
            arguments = newArguments(Catalog.all(context).first().items.first(), CatalogController.Target.CATALOG)
        }
    }
}
