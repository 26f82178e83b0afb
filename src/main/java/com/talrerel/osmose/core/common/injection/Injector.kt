/*
 * A single app component, reached through Injector.app(), keeps a set of injected targets and one
 * visualization component. That component holds the current project, and its view models read the
 * project when they are created.
 */
package com.talrerel.osmose.core.common.injection

import com.talrerel.osmose.core.model.objects.runtime.Project

/** The app's components: what is injected, and the visualization's current project. */
object Injector {
    class AppComponent {
        val injected = HashSet<Any>()
        private val visualization = VisualizationComponent()

        /**
         * Backed by a set, so injecting the same target twice keeps one entry; the returned
         * Boolean tells whether it was added.
         */
        fun inject(target: Any) = injected.add(target)
        fun release(target: Any) = injected.remove(target)
        fun visualizationComponent() = visualization
    }

    class VisualizationComponent {
        var project = Project()
        val viewModels = ViewModels(this)
    }

    class ViewModels(private val component: VisualizationComponent) {
        /**
         * Takes the project that is current at creation; replacing project later does not change a
         * view model already made.
         */
        fun createToolProjectMenuViewModel() = ToolProjectMenuViewModel(component.project)
    }

    class ToolProjectMenuViewModel(val project: Project) {
        fun hasCaptures() = project.environment().captures.isNotEmpty()
    }

    private val app = AppComponent()

    fun app() = app
}
