/*
 * Robolectric tests of the catalog's parametric filter screen. Each test starts MainActivity on
 * that screen through startScreen, then reads either the CatalogParametricFragment's views or the
 * ParametricController that the activity hands out for the CATALOG target. They check the shown
 * item and its checkbox rows, and that validating passes the checked rows to the controller. They
 * also cover the controller's niche flag, the top padding in fullscreen, and the mode that
 * newArguments writes for each target.
 */
package com.talrerel.osmose.android

import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import com.talrerel.osmose.android.activities.MainActivity
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogParametricBaseFragment
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogParametricFragment
import com.talrerel.osmose.android.interfaces.controllers.CatalogController
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogParametrics.Filter.Criterion
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogParametrics.Filter.Option
import com.talrerel.osmose.android.interfaces.controllers.catalog.ParametricController
import com.talrerel.osmose.android.maisonsdumonde.R
import com.talrerel.osmose.core.model.objects.server.Catalog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ParametricTest {
    private fun open(fullscreen: Boolean = false) = startScreen(MainActivity.SCREEN_PARAMETRIC, fullscreen)

    /**
     * The cast assumes the CATALOG target's controller is a ParametricController; otherwise every
     * test that calls this fails with a ClassCastException.
     */
    private fun MainActivity.controller() = controllerFor(CatalogController.Target.CATALOG) as ParametricController

    @Test
    fun theFilterShowsTheItemAndValidateHandsTheCheckedSelectionToTheController() {
        val start = open()
        val view = start.screen<CatalogParametricFragment>().requireView()
        assertEquals("Sofas", view.requireViewById<TextView>(R.id.fragment_parametric_title).text.toString())
        val validate = view.requireViewById<Button>(R.id.fragment_parametric_validate)
        assertEquals("Validate", validate.text.toString())
        val rows = view.requireViewById<ViewGroup>(R.id.fragment_parametric_rows)
        // Every child of the rows container is cast to CheckBox, so a row of any other view type
        // fails the test here rather than at the label check.
        val boxes = (0 until rows.childCount).map { rows.getChildAt(it) as CheckBox }
        assertEquals(listOf("Seats", "Material", "Convertible", "Corner"), boxes.map { it.text.toString() })
        boxes[0].isChecked = true
        boxes[3].isChecked = true
        validate.performClick()
        // Checking rows 0 and 3 splits the result by kind: "Seats" comes back as a Criterion and
        // "Corner" as an Option, so each set holds exactly one element.
        assertEquals(setOf(Criterion("Seats")), start.get().controller().criteria)
        assertEquals(setOf(Option("Corner")), start.get().controller().options)
    }

    @Test
    fun nicheModeFollowsWhetherTheItemHasAnId() {
        val activity = open().get()
        assertTrue(activity.controller().niche)
        // Index 1 of the first catalog's items is a different item from the one the screen opens
        // on, and the test expects it to switch niche mode off.
        val armchairs = Catalog.all(activity).first().items[1]
        val filter = CatalogParametricFragment().apply {
            arguments = CatalogParametricBaseFragment.newArguments(armchairs, CatalogController.Target.CATALOG)
        }
        // commitNow makes the replacement synchronous, so the new fragment has been created and
        // attached before the controller is read again.
        activity.supportFragmentManager.beginTransaction().replace(R.id.main_container, filter).commitNow()
        assertFalse(activity.controller().niche)
    }

    @Test
    fun onlyFullscreenPadsTheFilterBelowTheStatusBar() {
        val normal = open().screen<CatalogParametricFragment>().requireView().paddingTop
        val start = open(fullscreen = true)
        val fullscreen = start.screen<CatalogParametricFragment>().requireView().paddingTop
        assertTrue(start.get().statusBarHeight() > 0)
        // The fullscreen view must be padded by exactly one status bar height more than the normal
        // one; the check above keeps a zero height from making the two paddings trivially equal.
        assertEquals(normal + start.get().statusBarHeight(), fullscreen)
    }

    @Test
    fun theArgumentsTellADrawerTargetFromANormalOne() {
        val item = Catalog.all(open().get()).first().items.first()
        assertEquals(BaseFragment.Mode.DRAWER, CatalogParametricBaseFragment.newArguments(item, CatalogController.Target.DRAWER).getSerializable(BaseFragment.KEY_MODE))
        assertEquals(BaseFragment.Mode.NORMAL, CatalogParametricBaseFragment.newArguments(item, CatalogController.Target.CATALOG).getSerializable(BaseFragment.KEY_MODE))
    }
}
