/*
 * Keeps one process-wide hub, replaced wholesale by start(). It stores tracked events and log
 * lines in memory, passes each event on to the controller's input listeners, and holds error
 * notices and photo-session records. Other code reaches it through the companion accessors.
 * Because start() swaps the instance, a controller or reporter fetched before a restart still
 * belongs to the old hub.
 */
package core.base.analytics

import core.base.errors.ErrorNotice
import core.base.tools.events.ReportEvent
import core.shared.app.domain.geometry.sizes.FloatSize
import core.shared.app.domain.geometry.sizes.IntSize
import core.shared.app.domain.services.input.UserInputListener
import java.io.File

/**
 * Records what the user does: tracked events, which also reach the input listeners, logs, the
 * errors reported, and the photo session when recording is enabled.
 */
class AnalyticsHub private constructor(enabled: Boolean) {
    val events = ArrayList<ReportEvent>()
    val logs = ArrayList<String>()
    private val controller = Controller(enabled)
    private val errorReporter = ErrorReporter()

    fun track(event: ReportEvent) {
        events.add(event)
        // Notifies from a copy so a listener may add or remove listeners inside onAction; the
        // event is already in events when the listeners run.
        ArrayList(controller.inputListeners).forEach { it.onAction(event) }
    }

    fun addLogs(lines: List<String>) {
        logs.addAll(lines)
    }

    class Controller(private val enabled: Boolean) {
        val inputListeners = ArrayList<UserInputListener>()
        private val session = Session()

        fun addInputListener(listener: UserInputListener) = inputListeners.add(listener)
        fun removeInputListener(listener: UserInputListener) = inputListeners.remove(listener)
        fun isEnabled() = enabled
        fun session() = session
    }

    class Session {
        private val photos = Photos()
        fun photos() = photos
    }

    class Photos {
        var capturesStarted = 0
            private set
        val savedPictures = ArrayList<SavedPicture>()

        fun onCaptureStarted() {
            capturesStarted++
        }

        fun onPictureSaved(file: File, resolution: IntSize, focalLength: FloatSize, sensorSize: FloatSize) {
            // Copies the sizes because IntSize and FloatSize are mutable, so later changes to the
            // caller's objects leave the saved record as it was.
            savedPictures.add(SavedPicture(file, resolution.copy(), focalLength.copy(), sensorSize.copy()))
        }
    }

    data class SavedPicture(val file: File, val resolution: IntSize, val focalLength: FloatSize, val sensorSize: FloatSize)

    class ErrorReporter {
        val reports = ArrayList<ErrorNotice.Notice>()
        fun report(notice: ErrorNotice.Notice) = reports.add(notice)
    }

    companion object {
        /**
         * Starts as a disabled hub, so every accessor works before start() is first called.
         */
        private var instance = AnalyticsHub(false)

        fun start(enabled: Boolean) {
            instance = AnalyticsHub(enabled)
        }

        fun current() = instance
        fun getInstance() = current()
        fun controller() = instance.controller
        fun errorReporter() = instance.errorReporter
    }
}
