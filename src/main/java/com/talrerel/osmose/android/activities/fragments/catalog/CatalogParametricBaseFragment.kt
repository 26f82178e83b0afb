/*
 * Base for catalog filter screens. It inflates a shared frame with a title and a validate button,
 * and places the subclass layout inside that frame's scroll container. The ParametricController is
 * looked up from the host in onAttach, marked niche in onCreate from the catalog item, read in
 * onCreateView to choose the fullscreen padding, and cleared in onDetach. newArguments builds the
 * Bundle that the lazy catalogItem reads back.
 */
package com.talrerel.osmose.android.activities.fragments.catalog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.interfaces.controllers.CatalogController
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogParametrics
import com.talrerel.osmose.android.interfaces.controllers.catalog.ParametricController
import com.talrerel.osmose.android.maisonsdumonde.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.android.util.holders.BaseViewHolder

abstract class CatalogParametricBaseFragment<T : CatalogParametricBaseFragment.Holder?> :
  BaseFragment<T>() {
  @LayoutRes
  abstract fun layoutRes(): Int

  abstract fun title(): String
  abstract fun validateLabel(): String

  abstract fun criteria(): Array<CatalogParametrics.Filter.Criterion>

  abstract fun options(): Array<CatalogParametrics.Filter.Option>

  abstract fun applySelection(
    criteria: Set<CatalogParametrics.Filter.Criterion?>,
    options: Set<CatalogParametrics.Filter.Option?>
  )

  abstract fun clearSelection()
  abstract fun refresh()

  /**
   * Lazy, so the arguments are read on first access; that access throws if the arguments or the
   * item under this key are missing.
   */
  val catalogItem: CatalogItem by lazy {
        arguments!!.getSerializable("CATALOG_ITEM_KEY") as CatalogItem
      }
  var parametricController: ParametricController? = null
    private set

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // Both activityHost and targetController must already be set at attach time, or the !! throws.
    parametricController =
      activityHost!!.controllerFor(targetController!!) as ParametricController
    if (parametricController == null) {
      throw ClassCastException("${activity!!.localClassName} must implement CatalogController")
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    if (arguments != null) {
      // Niche is true only when the catalog item has an id; an item whose id is null leaves niche
      // false.
      parametricController!!.niche = catalogItem.id() != null
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    val view = inflater.inflate(R.layout.fragment_parametric__base, container, false)
    val frameLayout = view.findViewById<View>(R.id.fragment_parametric_scrollview) as ViewGroup
    // The subclass content goes inside the shared scroll container
    frameLayout.addView(inflater.inflate(layoutRes(), frameLayout, false))
    // Runs after addView, so the holder is built over the whole hierarchy, subclass content
    // included.
    setUpViewHolder(view, savedInstanceState)
    // In fullscreen mode the content must start below the status bar
    val statusBarHeight: Int =
      if (parametricController!!.mode() === ParametricController.Mode.FULLSCREEN) {
        activityHost!!.statusBarHeight()
      } else {
        0
      }
    // Adds to the existing top padding: for example, 16px plus a 24px status bar gives 40px.
    view.setPadding(
      view.paddingLeft,
      view.paddingTop + statusBarHeight,
      view.paddingRight,
      view.paddingBottom
    )
    frameLayout.setPadding(
      frameLayout.paddingLeft,
      frameLayout.paddingTop,
      frameLayout.paddingRight,
      frameLayout.paddingBottom
    )
    executeOptional {
      title.text = this@CatalogParametricBaseFragment.title()
      validate.text = validateLabel()
      // Validate only calls refresh(); applySelection is left for subclasses to call.
      validate.setOnClickListener { refresh() }
    }
    return view
  }

  override fun onDetach() {
    // Cleared before super, so no controller reference outlives the attachment.
    parametricController = null
    super.onDetach()
  }

  abstract class Holder(root: View) : BaseViewHolder(root) {
    /**
     * Each view is looked up once, on first access, from the holder's root.
     */
    val title: TextView by lazy { findView(R.id.fragment_parametric_title) as TextView }
    val validate: Button by lazy { findView(R.id.fragment_parametric_validate) as Button }
  }

  companion object {
    @JvmStatic
    fun newArguments(
      catalogItem: CatalogItem,
      targetController: CatalogController.Target
    ): Bundle {
      val bundle = Bundle()
      putArguments(
        bundle,
        if (targetController.isInDrawer) {
          Mode.DRAWER
        } else {
          Mode.NORMAL
        },
        targetController
      )
      // This key must match the one the lazy catalogItem reads.
      bundle.putSerializable("CATALOG_ITEM_KEY", catalogItem)
      return bundle
    }
  }
}
