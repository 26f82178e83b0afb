/*
 * An action that does nothing, passed where an action is required.
 */
package app.ui.listeners

object NoopAction : () -> Unit {
    override fun invoke() { }
}
