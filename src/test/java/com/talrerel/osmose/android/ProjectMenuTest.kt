/*
 * Robolectric tests of the project menu. Each test stores a Project as the visualization
 * component's current project, starts MainActivity or RdActivity on the project menu screen, and
 * reads the ToolProjectMenu's grid of TalrerelButtons. The expected labels, column counts and
 * titles depend on whether the project is saved, its environment type, whether it has a capture
 * mask, and the R&D resource flag. The project lives in a shared injected component, so each open
 * call overwrites whatever the previous call stored.
 */
package com.talrerel.osmose.android

import android.content.Intent
import android.content.res.Resources
import android.widget.EditText
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import com.talrerel.osmose.android.activities.MainActivity
import com.talrerel.osmose.android.activities.fragments.visualization.ToolProjectMenu
import com.talrerel.osmose.android.activities.fragments.visualization.ToolProjectMenu.MenuType
import com.talrerel.osmose.android.maisonsdumonde.R
import com.talrerel.osmose.android.util.ProjectInputs
import com.talrerel.osmose.android.util.views.TalrerelButton
import com.talrerel.osmose.android.util.views.layouts.TalrerelGridLayout
import com.talrerel.osmose.core.common.injection.Injector
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.Project.Environment.Type
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The start activity built with the R&D functionalities switched on. */
class RdActivity : MainActivity() {
    /**
     * Lazy, so super.getResources() is first called only when something asks for resources, after
     * the base context exists; the wrapper is then built once and reused.
     */
    private val rd by lazy {
        val base = super.getResources()
        object : Resources(base.assets, base.displayMetrics, base.configuration) {
            // Reports the R&D flag as true whatever its resource value, and defers every other
            // boolean to the real resources.
            override fun getBoolean(id: Int) = id == R.bool.enable_rd_functionnalities || base.getBoolean(id)
        }
    }

    override fun getResources(): Resources = rd
}

@RunWith(RobolectricTestRunner::class)
class ProjectMenuTest {
    /**
     * Builds a saved project. A mask of n adds one Capture whose Mask has n points at (0f, 0f); a
     * null mask adds no capture at all, through listOfNotNull. For example, mask = 3 gives one
     * capture with three zero points.
     */
    private fun saved(type: Type?, mask: Int? = null) =
        Project("Salon", true, Project.Environment(type, listOfNotNull(mask?.let { Project.Capture(Project.Mask(List(it) { 0f to 0f })) })))

    /** Opens the menu from the start for project, the visualization's current one. */
    private fun open(project: Project, rd: Boolean = false): ToolProjectMenu {
        Injector.app().visualizationComponent().project = project
        val activity = if (rd) RdActivity::class.java else MainActivity::class.java
        val intent = Intent(RuntimeEnvironment.getApplication(), activity).putExtra(MainActivity.EXTRA_SCREEN, MainActivity.SCREEN_PROJECT_MENU)
        // setup() runs create, start and resume, so the menu fragment is already in the main
        // container when it is looked up.
        return Robolectric.buildActivity(activity, intent).setup().get().supportFragmentManager.findFragmentById(R.id.main_container) as ToolProjectMenu
    }

    private val ToolProjectMenu.grid get() = requireView().requireViewById<TalrerelGridLayout>(R.id.fragment_project_menu_container)
    /**
     * Only TalrerelButton children are kept, so any other view in the grid does not shift the
     * positions that first(), last() and single() rely on.
     */
    private val ToolProjectMenu.buttons get() = grid.let { g -> (0 until g.childCount).map { g.getChildAt(it) }.filterIsInstance<TalrerelButton>() }
    private fun ToolProjectMenu.words() = buttons.map { it.text.toString() }

    @Test
    fun aNewProjectOpensOnTheCreationMenuNamedMyProject() {
        val menu = open(Project())
        assertEquals(listOf("Save"), menu.words())
        assertEquals(1, menu.grid.columnCount)
        assertEquals("Create a project", menu.requireView().requireViewById<TextView>(R.id.fragment_project_menu_title).text.toString())
        assertEquals("my project", menu.viewState.holder!!.editTexts[ProjectInputs.Input.NAME]!!.text.toString())
    }

    @Test
    fun aSavedProjectGetsItsMenuFromTheEnvironmentTypesPosition() {
        // A null type is included to check that it falls back to the room menu, like ROOM,
        // ROOM_PLAN and EMPTY_ROOM.
        val types = listOf(Type.ROOM, Type.ROOM_PLAN, Type.EMPTY_ROOM, Type.CAPTURE, Type.WHITEPAGE, null)
        assertEquals(
            listOf(MenuType.EDITION_ROOM, MenuType.EDITION_ROOM, MenuType.EDITION_ROOM, MenuType.EDITION_CAPTURE, MenuType.EDITION_WHITEPAGE, MenuType.EDITION_ROOM),
            types.map { MenuType.fromProject(saved(it)) }
        )
        val capture = open(saved(Type.CAPTURE))
        assertEquals(listOf("Correct verticality", "Draw mask"), capture.words())
        assertEquals(2, capture.grid.columnCount)
        val whitepage = open(saved(Type.WHITEPAGE))
        assertEquals(listOf("Duplicate", "Delete", "Change picture", "Draw mask"), whitepage.words())
        assertEquals("Edit", whitepage.requireView().requireViewById<TextView>(R.id.fragment_project_menu_title).text.toString())
    }

    @Test
    fun theRoomMenuAddsNewAndEmptyOnlyWithCaptures() {
        // The three-point mask gives the room project a capture, which the test expects to add New
        // and Empty and to switch the grid to two columns.
        val withCaptures = open(saved(Type.ROOM, mask = 3))
        assertEquals(listOf("New", "Duplicate", "Empty", "Delete"), withCaptures.words())
        assertEquals(2, withCaptures.grid.columnCount)
        val without = open(saved(Type.ROOM))
        assertEquals(listOf("Duplicate", "Delete"), without.words())
        assertEquals(1, without.grid.columnCount)
    }

    @Test
    fun rdFunctionalitiesAddLinesAndAnEraseEnabledByAValidMask() {
        val valid = open(saved(Type.CAPTURE, mask = 3), rd = true)
        assertEquals(listOf("Correct verticality", "Draw mask", "Draw lines", "Erase"), valid.words())
        assertTrue(valid.buttons.last().isEnabled)
        // The same capture project with a two-point mask leaves Erase disabled, while the
        // three-point mask above enables it.
        assertFalse(open(saved(Type.CAPTURE, mask = 2), rd = true).buttons.last().isEnabled)
        assertEquals(listOf("Duplicate", "Delete", "Change picture", "Draw mask", "Draw lines", "Erase"), open(saved(Type.WHITEPAGE), rd = true).words())
    }

    @Test
    fun aTapAddsTheConfirmationOnItsOwnRowAndConfirmingDropsTheInputsFocus() {
        // A user taps, so the window is in touch mode, where a cleared focus goes nowhere.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
        val menu = open(Project())
        val name: EditText = menu.viewState.holder!!.editTexts[ProjectInputs.Input.NAME]!!
        menu.buttons.single().performClick()
        val holder = menu.viewState.holder!!
        assertEquals(2, holder.line)
        assertEquals(listOf("Save", "Save"), menu.words())
        name.requestFocus()
        // The confirmation is now the last button; clicking it must take focus away from the name
        // field.
        menu.buttons.last().performClick()
        assertFalse(name.hasFocus())
    }

    @Test
    fun toolButtonsToggle() {
        // On a capture project the first button is Correct verticality; each click flips its
        // selected state.
        val verticality = open(saved(Type.CAPTURE)).buttons.first()
        verticality.performClick()
        assertTrue(verticality.isSelected)
        verticality.performClick()
        assertFalse(verticality.isSelected)
    }
}
