/*
 * Receives each event the analytics hub tracks, through onAction.
 */
package core.shared.app.domain.services.input

import core.base.tools.events.ReportEvent

/** Told of each input event that the analytics hub tracks. */
interface UserInputListener {
    fun onAction(input: ReportEvent)
}
