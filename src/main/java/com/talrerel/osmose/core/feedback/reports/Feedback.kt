/*
 * Collects issues per Feedback instance, while sending an issue adds it to one list shared by all
 * instances; the log writer appends a message's text to a given list.
 */
package com.talrerel.osmose.core.feedback.reports

/** Collects a screen's issues; an issue sent on its own goes to the sent list. */
class Feedback {
    enum class Level { SILENT, DISPLAYED }

    class Issue(val level: Level, val error: Throwable) {
        /**
         * Goes to the shared companion list, not to any Feedback the issue was added to.
         */
        fun send() = sent.add(this)
    }

    val issues = ArrayList<Issue>()

    fun add(issue: Issue) = issues.add(issue)

    companion object {
        // Shared across all instances and never cleared here.
        val sent = ArrayList<Issue>()
    }
}

class LogMessage(val text: String)

/** Writes a log message into a list of log lines. */
class LogMessageWriter(private val message: LogMessage) : (ArrayList<String>) -> Unit {
    override fun invoke(logs: ArrayList<String>) {
        logs.add(message.text)
    }
}
