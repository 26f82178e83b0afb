/*
 * Builds the tools screen in onCreateView. It inflates the layout and creates the adapter, screen
 * state and sizes. Inside executeOptional it wires the list, one grid button per report or export
 * listener, the detailed reports switch, the tools config button and the cart button. Every
 * listener gets this fragment or a host wrapping it, so the fields filled here are the state those
 * listeners reach back into. The catalogs are then loaded and streamed into an ItemsHost, whose
 * collector, error consumer and completion action handle each catalog, a failure and the end of
 * the stream.
 */
package com.talrerel.osmose.android.activities.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.GridLayout
import android.widget.ListView
import android.widget.Switch
import android.widget.TextView
import app.adapters.ScreenAdapter
import app.ui.listeners.AccessoriesAllClickListener
import app.ui.listeners.AccessoriesCurrentClickListener
import app.ui.listeners.CatalogCollector
import app.ui.listeners.DetailedReportsCheckedListener
import app.ui.listeners.DimensionCheckerClickListener
import app.ui.listeners.DisplayHost
import app.ui.listeners.EcolixReportClickListener
import app.ui.listeners.ErrorDisplayConsumer
import app.ui.listeners.ExportJsonCurrentClickListener
import app.ui.listeners.ExportModelsAllClickListener
import app.ui.listeners.ExportModelsCurrentClickListener
import app.ui.listeners.FullscreenItemsRunnable
import app.ui.listeners.ItemsHost
import app.ui.listeners.OneLevelModelsAllClickListener
import app.ui.listeners.OneLevelModelsCurrentClickListener
import app.ui.listeners.OpenWebCartAction
import app.ui.listeners.OpenWebCartHost
import app.ui.listeners.PossibilitiesAllClickListener
import app.ui.listeners.PossibilitiesCurrentClickListener
import app.ui.listeners.SelectIndexAction
import app.ui.listeners.ToolsConfigClickListener
import app.ui.listeners.ToolsHost
import app.ui.listeners.ToolsOpeningClickListener
import app.views.panels.state.ScreenState
import app.views.panels.state.Sizes
import com.talrerel.osmose.android.maisonsdumonde.R
import com.talrerel.osmose.android.util.holders.BaseViewHolder
import com.talrerel.osmose.core.model.objects.server.Catalog
import common.settings.prefs.ConfiguratorPrefs
import core.base.errors.ErrorNotice

/**
 * The catalogs that the report and export tools act on, with a button for each tool, the detailed
 * reports switch in the tools config, and the web cart.
 */
class ScreenshotatorFragment : BaseFragment<ScreenshotatorFragment.Host>() {
    /**
     * Created in onCreateView and handed to the list; null until the view has been created.
     */
    var adapter: ScreenAdapter? = null
    var screenState: ScreenState? = null
    var sizes: Sizes? = null
    /**
     * Set only inside the executeOptional block below, so it stays null if that block does not set
     * it.
     */
    var errorDisplay: ErrorDisplay? = null
    var toolsPanel: ToolsPanel? = null

    override fun createViewHolder(root: View) = Host(root)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflateView(inflater, container, savedInstanceState, R.layout.fragment_screenshotator)
        adapter = ScreenAdapter()
        screenState = ScreenState(requireActivity().window)
        // The lambda reads the status bar height through activityHost whenever it is invoked, not
        // now, and throws if activityHost is null at that moment.
        sizes = Sizes { activityHost!!.statusBarHeight() }
        val display = DisplayHost(this)
        executeOptional {
            errorDisplay = ErrorDisplay(findView(R.id.screenshotator_error) as TextView)
            toolsPanel = ToolsPanel(findView(R.id.screenshotator_tools_config))
            val list = findView(R.id.screenshotator_list) as ListView
            list.adapter = adapter
            // A tap builds a SelectIndexAction for the tapped row's position and runs it at once
            // through invoke.
            list.setOnItemClickListener { _, _, position, _ -> SelectIndexAction(display, position)() }
            val fragment = this@ScreenshotatorFragment
            val buttons = findView(R.id.screenshotator_buttons) as GridLayout
            // Each pair is a label resource and the click listener of its button; buttons are
            // added in list order, so this order is the grid's order.
            listOf(
                R.string.export_accessories_all to AccessoriesAllClickListener(fragment),
                R.string.export_accessories_current to AccessoriesCurrentClickListener(fragment),
                R.string.report_dimension_checker_all to DimensionCheckerClickListener(fragment),
                R.string.report_ecolix_all to EcolixReportClickListener(fragment),
                R.string.export_json_current to ExportJsonCurrentClickListener(fragment),
                R.string.export_models_all to ExportModelsAllClickListener(fragment),
                R.string.export_models_current to ExportModelsCurrentClickListener(fragment),
                R.string.export_models_1_level_all to OneLevelModelsAllClickListener(fragment),
                R.string.export_models_1_level_current to OneLevelModelsCurrentClickListener(fragment),
                R.string.export_models_possibilities_all to PossibilitiesAllClickListener(fragment),
                R.string.export_models_possibilities_current to PossibilitiesCurrentClickListener(fragment),
                R.string.tools_opening to ToolsOpeningClickListener(fragment)
            ).forEach { (text, listener) ->
                val cell = GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED), GridLayout.spec(GridLayout.UNDEFINED, 1f))
                // Each cell takes an undefined row and column with a column weight of 1, and width
                // 0 lets that weight split the row width evenly among the columns instead of
                // sizing each cell to its text.
                buttons.addView(Button(context).apply {
                    setText(text)
                    setOnClickListener(listener)
                }, cell.apply { width = 0 })
            }
            val detailedReports = findView(R.id.screenshotator_detailed_reports) as Switch
            // The switch starts from the stored DETAILED_REPORTS preference; its listener is
            // attached afterwards, so setting the initial state does not fire it.
            detailedReports.isChecked = ConfiguratorPrefs.getBoolean(context, DETAILED_REPORTS)
            detailedReports.setOnCheckedChangeListener(DetailedReportsCheckedListener(this))
            findView(R.id.screenshotator_tools_config_button).setOnClickListener(ToolsConfigClickListener(ToolsHost(fragment)))
            // A new OpenWebCartAction is built and invoked on each tap.
            findView(R.id.screenshotator_cart_button).setOnClickListener { OpenWebCartAction(OpenWebCartHost(fragment))() }
        }
        // This runs outside the executeOptional block, so the catalog load is subscribed whatever
        // that block did.
        val items = ItemsHost(this)
        // The subscription is stored under the Catalog.FILE key.
        subscriptions.add(
            Catalog.FILE,
            Catalog.load(requireContext()).subscribe(CatalogCollector(items), ErrorDisplayConsumer(items), FullscreenItemsRunnable(items))
        )
        return root
    }

    class Host(root: View) : BaseViewHolder(root)

    /** Shows a displayed error's message above the tools; a silent one stays hidden. */
    class ErrorDisplay(private val text: TextView) {
        /**
         * The message is set even for a silent notice, so the hidden view still holds the latest
         * text.
         */
        fun show(notice: ErrorNotice.Notice) {
            text.text = notice.message
            text.visibility = if (notice.visibility == ErrorNotice.Visibility.DISPLAYED) View.VISIBLE else View.GONE
        }
    }

    class ToolsPanel(private val config: View) {
        /**
         * This only ever shows the config view; nothing in this class hides it again.
         */
        fun openToolsConfig() {
            config.visibility = View.VISIBLE
        }
    }

    companion object {
        /**
         * Preference key that the detailed reports switch reads its initial state from.
         */
        const val DETAILED_REPORTS = "CONFIGURATOR_SCRIPTS_DETAILED_REPORTS"
    }
}
