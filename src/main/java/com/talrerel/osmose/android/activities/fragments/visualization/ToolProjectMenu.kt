/*
 * Builds the visualization screen's side menu as a grid of icon buttons. Which buttons appear, and
 * how they are laid out, depends on whether the current project is saved and on its environment
 * type. MenuType.fromProject lazily picks the menu kind from the view model's project.
 * onCreateView then derives the column count, binds the holder, fills the project inputs and lays
 * out the buttons row by row. createButton and addSpacer share a grid cursor (dimension, line,
 * column) kept in FragmentHolder, so buttons must be added in reading order after the cursor is
 * reset.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.gridlayout.widget.GridLayout

import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.interfaces.controllers.AppProjectController
import com.talrerel.osmose.android.interfaces.controllers.Controller
import com.talrerel.osmose.android.maisonsdumonde.R
import com.talrerel.osmose.android.util.KeyboardUtils
import com.talrerel.osmose.android.util.ProjectInputs
import com.talrerel.osmose.android.util.ResourceUtils
import com.talrerel.osmose.android.util.TagsSuggestionsLoader
import com.talrerel.osmose.android.util.holders.BaseViewHolder
import com.talrerel.osmose.android.util.views.TalrerelButton
import com.talrerel.osmose.android.util.views.layouts.TalrerelGridLayout
import com.talrerel.osmose.core.common.injection.Injector
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.Project.Environment.Type

/**
 * Fragment whose holder is FragmentHolder; the controller is resolved at attach time, and the
 * button grid is rebuilt from the project on every onCreateView call.
 */
class ToolProjectMenu : BaseFragment<ToolProjectMenu.FragmentHolder>() {
    /**
     * Chooses the label and icon of the confirmation button that addSubmenuBlock appends:
     * DUPLICATE gets the duplicate icon, and the other two get the add icon.
     */
    enum class SubmenuAction {
        BASIC,
        DUPLICATE,
        FROM_SCRATCH
    }

    /**
     * isEdition is false only for CREATION. It selects the edit or create title, and its negation
     * goes to ProjectInputs.setup, so that call receives true only when creating.
     */
    enum class MenuType(internal val isEdition: Boolean) {
        CREATION(false),
        EDITION_CAPTURE(true),
        EDITION_WHITEPAGE(true),
        EDITION_ROOM(true);

        companion object {
            /**
             * Unlisted types, EMPTY_ROOM among them, and a null type all fall to EDITION_ROOM.
             * Unsaved projects always get CREATION.
             */
            fun fromProject(project: Project): MenuType =
                if (project.isSavedForUser) {
                    when (project.environment().type()) {
                        Type.ROOM, Type.ROOM_PLAN -> EDITION_ROOM
                        Type.CAPTURE -> EDITION_CAPTURE
                        Type.WHITEPAGE -> EDITION_WHITEPAGE
                        else -> EDITION_ROOM
                    }
                } else {
                    CREATION
                }
        }
    }

    /**
     * Computed on first read, which also triggers the view model's creation; the kind then stays
     * fixed for this fragment instance, even if the project is saved later.
     */
    private val menuType: MenuType by lazy { MenuType.fromProject(viewModel.project) }
    /**
     * Created through the app injector on first access; both menuType and onCreateView read the
     * project from it.
     */
    private val viewModel by lazy {
        Injector.app().visualizationComponent().viewModels.createToolProjectMenuViewModel()
    }
    override fun createViewHolder(root: View) = FragmentHolder(root)

    /**
     * Assigned in onAttach from the base controller's PROJECTS_IN_ACTIVITY entry and null before
     * that.
     */
    var appController: AppProjectController? = null

    /*
        Life cycle
    */

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Paired with Injector.app().release in onDetach.
        Injector.app().inject(this)
        appController = baseController!!.getController(Controller.Type.PROJECTS_IN_ACTIVITY) as AppProjectController
        if (appController == null) {
            throw ClassCastException("${requireActivity().localClassName} must implement AppProjectController")
        }
        // Registers this fragment's key and its child fragment manager with the project
        // controller.
        appController!!.attach(fragmentKey, childFragmentManager)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Read once per view creation. Only the room edition menu depends on it: it switches that
        // menu between one and two columns and adds the new and reset buttons.
        val hasCaptures = viewModel.hasCaptures()
        // CREATION uses a single column, so its one button fills the row; capture and whitepage
        // editions always use two columns.
        val columnCount = when (menuType) {
            MenuType.CREATION -> 1
            MenuType.EDITION_ROOM -> if (hasCaptures) 2 else 1
            MenuType.EDITION_CAPTURE -> 2
            MenuType.EDITION_WHITEPAGE -> 2
            else -> throw IllegalArgumentException("Unsuported menu type : $menuType")
        }
        val root = inflater.inflate(R.layout.fragment_project_menu_base, container, false)
        // Sets up the holder from the freshly inflated root before the block below uses
        // menuContainer, topInputsContainer and the header.
        setUpViewHolder(root, savedInstanceState)
        executeOptional {
            menuContainer.columnCount = columnCount
            val titleCta = if (menuType.isEdition) getString(R.string.edit) else getString(R.string.create_project)
            topInputsHeader.showBackButton(isSmallScreen, false)
            topInputsHeader.addInputs(titleCta, false)
            // An empty project name is shown as the localized default project name instead.
            val name = viewModel.project.name().ifEmpty { getString(R.string.my_project) }
            // Fills editTexts inside topInputsContainer, and the callback given here runs
            // refreshMenu. The NAME lookup below depends on this call having run first.
            ProjectInputs.setup(viewModel.project, editTexts, topInputsContainer, !menuType.isEdition) { refreshMenu() }
            editTexts[ProjectInputs.Input.NAME]?.setText(name)
            // The tag suggestion loader is stored under the TAGS_SUGGESTIONS key and works on the
            // same project, the same editTexts map and the base controller.
            subscriptions.add(
                ProjectInputs.Subscription.TAGS_SUGGESTIONS,
                TagsSuggestionsLoader(context, viewModel.project, editTexts, baseController!!)
            )
            // Resets the grid cursor for this view: dimension becomes the column count, and every
            // later createButton and addSpacer call advances line and column from row 0, column 0.
            dimension = columnCount
            column = 0
            line = 0

            when (menuType) {
                MenuType.CREATION -> {
                    validationButton =
                        createButton(
                            inflater,
                            menuContainer,
                            R.drawable.ic_action_add,
                            R.string.save,
                            columnCount
                        )
                    // The single save button spans the whole column count and opens the
                    // FROM_SCRATCH confirmation row.
                    validationButton.setOnClickListener { addSubmenuBlock(SubmenuAction.FROM_SCRATCH) }
                }
                // Example with captures (dimension 2): new goes to row 0 col 0 and duplicate to
                // row 0 col 1. The spacer moves to row 1 and takes the full width, then reset and
                // delete fill row 2. Without captures (dimension 1), duplicate sits at row 0 and
                // delete wraps to row 1.
                MenuType.EDITION_ROOM -> {
                    if (hasCaptures) {
                        addRoomButton =
                            createButton(
                                inflater,
                                menuContainer,
                                R.drawable.ic_action_add,
                                R.string.new_word,
                                1
                            )
                        addRoomButton.setOnClickListener { addSubmenuBlock(SubmenuAction.BASIC) }
                    }
                    duplicateButton =
                        createButton(
                            inflater,
                            menuContainer,
                            R.drawable.ic_action_duplicate,
                            R.string.duplicate,
                            1
                        )
                    duplicateButton.setOnClickListener { addSubmenuBlock(SubmenuAction.DUPLICATE) }
                    if (hasCaptures) {
                        addSpacer(menuContainer)
                        resetButton =
                            createButton(
                                inflater,
                                menuContainer,
                                R.drawable.ic_action_reset,
                                R.string.empty,
                                1
                            )
                        // Reset, like duplicate and delete in this branch, opens the DUPLICATE
                        // confirmation row.
                        resetButton.setOnClickListener { addSubmenuBlock(SubmenuAction.DUPLICATE) }
                    }

                    deleteButton =
                        createButton(
                            inflater,
                            menuContainer,
                            R.drawable.ic_action_delete,
                            R.string.delete,
                            1
                        )
                    deleteButton.setOnClickListener { addSubmenuBlock(SubmenuAction.DUPLICATE) }
                }
                // With two columns: verticality goes to row 0 col 0, a spacer takes row 1 and mask
                // goes to row 2 col 0. When enable_rd_functionnalities is true, lines fills row 2
                // col 1, a spacer takes row 3 and erase spans both columns of row 4.
                MenuType.EDITION_CAPTURE -> {
                    verticalisationButton =
                        createButton(
                            inflater,
                            menuContainer,
                            R.drawable.ic_action_verticality,
                            R.string.correct_verticality,
                            1
                        )
                    // Toggle buttons only flip their own selected state in these listeners.
                    verticalisationButton.setOnClickListener { it.isSelected = !it.isSelected }
                    addSpacer(menuContainer)
                    drawingEditor =
                        createButton(
                            inflater,
                            menuContainer,
                            R.drawable.ic_action_mask,
                            R.string.draw_mask,
                            1
                        )
                    drawingEditor.setOnClickListener { it.isSelected = !it.isSelected }
                    if (resources.getBoolean(R.bool.enable_rd_functionnalities)) {
                        lineModeButton =
                            createButton(
                                inflater,
                                menuContainer,
                                R.drawable.ic_action_lines,
                                R.string.draw_lines,
                                1
                            )
                        lineModeButton.setOnClickListener { it.isSelected = !it.isSelected }
                        addSpacer(menuContainer)
                        // The erase button is the holder's only nullable button because it exists
                        // only when the flag is on; the check after this when relies on that.
                        trashModeButton =
                            createButton(
                                inflater,
                                menuContainer,
                                R.drawable.ic_action_eraser,
                                R.string.erase,
                                columnCount
                            )
                        trashModeButton!!.setOnClickListener { it.isSelected = !it.isSelected }
                    }
                }
                // Duplicate and delete fill row 0, a spacer takes row 1 and change picture starts
                // row 2. With the flag on, a spacer takes row 3, mask and lines fill row 4,
                // another spacer takes row 5 and erase spans row 6. With the flag off, mask sits
                // beside change picture on row 2.
                MenuType.EDITION_WHITEPAGE -> {
                    duplicateButton =
                        createButton(
                            inflater,
                            menuContainer,
                            R.drawable.ic_action_duplicate,
                            R.string.duplicate,
                            1
                        )
                    // Both duplicate and delete in this branch open the BASIC confirmation row.
                    duplicateButton.setOnClickListener { addSubmenuBlock(SubmenuAction.BASIC) }
                    deleteButton =
                        createButton(
                            inflater,
                            menuContainer,
                            R.drawable.ic_action_delete,
                            R.string.delete,
                            1
                        )
                    deleteButton.setOnClickListener { addSubmenuBlock(SubmenuAction.BASIC) }
                    addSpacer(menuContainer)
                    manualPictureButton =
                        createButton(
                            inflater,
                            menuContainer,
                            R.drawable.ic_action_whitepage,
                            R.string.change_picture,
                            1
                        )
                    manualPictureButton.setOnClickListener { it.isSelected = !it.isSelected }
                    if (resources.getBoolean(R.bool.enable_rd_functionnalities)) {
                        addSpacer(menuContainer)
                        drawingEditor =
                            createButton(
                                inflater,
                                menuContainer,
                                R.drawable.ic_action_mask,
                                R.string.draw_mask,
                                1
                            )
                        drawingEditor.setOnClickListener { it.isSelected = !it.isSelected }
                        lineModeButton =
                            createButton(
                                inflater,
                                menuContainer,
                                R.drawable.ic_action_lines,
                                R.string.draw_lines,
                                1
                            )
                        lineModeButton.setOnClickListener { it.isSelected = !it.isSelected }
                        addSpacer(menuContainer)
                        trashModeButton =
                            createButton(
                                inflater,
                                menuContainer,
                                R.drawable.ic_action_eraser,
                                R.string.erase,
                                columnCount
                            )
                        trashModeButton!!.setOnClickListener { it.isSelected = !it.isSelected }
                    } else {
                        drawingEditor =
                            createButton(
                                inflater,
                                menuContainer,
                                R.drawable.ic_action_mask,
                                R.string.draw_mask,
                                1
                            )
                        drawingEditor.setOnClickListener { it.isSelected = !it.isSelected }
                    }
                }
            }
            // Runs only when the erase button was built. Its enabled state follows the mask
            // validity of the current base capture, and it keeps its default state when there is
            // no base capture.
            trashModeButton?.let {
                val currentCapture = viewModel.project.environment().currentBaseCapture()
                if (currentCapture != null) {
                    it.isEnabled = currentCapture.mask().isValid
                }
            }
            // Applied once after all buttons exist; refreshMenu repeats the same call when inputs
            // change.
            updateModeLooks { false }
        }
        return root
    }

    override fun onDetach() {
        Injector.app().release(this)
        super.onDetach()
    }

    override fun onStop() {
        // Clears focus from the project inputs, then hides the keyboard for the activity's
        // currently focused view.
        clearMenu()
        KeyboardUtils.hideKeyboard(requireActivity().currentFocus)
        super.onStop()
    }

    /**
     * Appends a confirmation row below everything already in the grid: a full-width spacer, then a
     * button spanning dimension columns. Each call adds another pair, so repeated clicks stack
     * more rows. Example with dimension 2, after the room menu (cursor at row 2, column 2): the
     * spacer goes to row 3 and the button spans row 4.
     */
    private fun addSubmenuBlock(action: SubmenuAction) {
        executeOptional {
            addSpacer(menuContainer)
            val confirmationButton =
                createButton(
                    LayoutInflater.from(context),
                    menuContainer,
                    if (action == SubmenuAction.DUPLICATE) R.drawable.ic_action_duplicate else R.drawable.ic_action_add,
                    when (action) {
                        SubmenuAction.BASIC -> R.string.new_word
                        SubmenuAction.DUPLICATE -> R.string.duplicate
                        SubmenuAction.FROM_SCRATCH -> R.string.save
                    },
                    dimension
                )
            // Confirming only clears focus from the inputs; this listener does not remove the row.
            confirmationButton.setOnClickListener { clearMenu() }
        }
    }

    private fun refreshMenu() {
        executeOptional { updateModeLooks { false } }
    }

    private fun clearMenu() {
        executeOptional { editTexts.values.forEach { it.clearFocus() } }
    }

    /**
     * Places a new button at the cursor, wrapping first if the span does not fit, and then
     * advances column by that span. Unlike the other helpers, it throws IllegalStateException when
     * the view state is not ready. shouldAddSpace, false by default, forces a new row whenever the
     * cursor is not at column 0.
     */
    private fun createButton(
        inflater: LayoutInflater,
        container: GridLayout,
        iconId: Int,
        cta: Int,
        columns: Int,
        shouldAddSpace: Boolean = false
    ): TalrerelButton {
        val block: FragmentHolder.() -> TalrerelButton = {
            moveToNextCell(columns, shouldAddSpace)
            val button = TalrerelButton(inflater.context)
            button.setText(cta)
            button.setCompoundDrawablesWithIntrinsicBounds(0, iconId, 0, 0)
            container.addView(
                button,
                GridLayout.LayoutParams(GridLayout.spec(line), GridLayout.spec(column, columns))
            )
            column += columns
            button
        }
        val state = viewState
        if (!state.isReady) {
            throw IllegalStateException("View is not ready !")
        }
        return block(state.holder!!)
    }

    /**
     * Fills a whole row with an empty view: wraps to a fresh line if the cursor is mid-row, then
     * moves line past the spacer and resets column, so the next button starts a new row.
     */
    private fun addSpacer(container: GridLayout) {
        executeOptional {
            moveToNextCell(dimension, true)
            container.addView(
                View(container.context),
                GridLayout.LayoutParams(GridLayout.spec(line), GridLayout.spec(0, dimension))
            )
            line++
            column = 0
        }
    }

    /**
     * Holds the menu views and the grid cursor. Most button fields are lateinit and assigned only
     * for the menu kinds that create them, so reading one under another kind throws
     * UninitializedPropertyAccessException.
     */
    class FragmentHolder(root: View) : BaseViewHolder(root) {
        lateinit var validationButton: View
        /**
         * Column count of the grid; it is zero until onCreateView sets it, and moveToNextCell
         * compares column plus span against it.
         */
        var dimension = 0
        var line = 0
        var column = 0
        lateinit var menuContainer: TalrerelGridLayout
        lateinit var topInputsContainer: ViewGroup
        lateinit var drawingEditor: View
        var trashModeButton: View? = null
        lateinit var lineModeButton: View
        lateinit var verticalisationButton: View
        lateinit var manualPictureButton: View
        lateinit var addRoomButton: View
        lateinit var duplicateButton: View
        lateinit var resetButton: View
        lateinit var deleteButton: TalrerelButton
        val topInputsHeader by lazy { ProjectMenuHeader(findView(R.id.fragment_project_menu_title)) }
        val editTexts = HashMap<ProjectInputs.Input, EditText>()

        override fun bind(savedInstanceState: Bundle?) {
            // Small screens take the full width with a darker background; larger ones use a fixed
            // width from resources and a transparent background.
            root.layoutParams.width = if (isSmallScreen) ViewGroup.LayoutParams.MATCH_PARENT
            else resources.getDimensionPixelOffset(R.dimen.visualization_project_menu_width)
            root.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            menuContainer = findView(R.id.fragment_project_menu_container) as TalrerelGridLayout
            topInputsContainer = findView(R.id.fragment_project_menu_top_inputs) as ViewGroup
            val backgroundColor = ResourceUtils.getColor(
                context,
                if (isSmallScreen) R.color.background_darker else R.color.background_transparent
            )
            menuContainer.setBackgroundColor(backgroundColor)
            topInputsContainer.setBackgroundColor(backgroundColor)
            topInputsHeader.bind(savedInstanceState)
        }

        /**
         * Empties the map filled by ProjectInputs.setup, so the next view creation starts with no
         * stale EditText references.
         */
        override fun unbind() {
            editTexts.clear()
            topInputsHeader.unbind()
        }

        // Starts a new line when the span does not fit or when a new line is requested
        fun moveToNextCell(span: Int, newLine: Boolean) {
            // Example with dimension 2: column 1 with span 2 gives 3 > 2, so the cursor moves to
            // column 0 of the next line. At column 0 with newLine false, any span up to dimension
            // stays on the current line.
            if ((column != 0 && newLine) || column + span > dimension) {
                column = 0
                line++
            }
        }
    }
}
