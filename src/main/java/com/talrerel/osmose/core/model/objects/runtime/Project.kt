/*
 * Models a project with a mutable name, a saved flag and an environment, which holds an optional
 * type and a list of captures, each with a mask of outline points.
 */
package com.talrerel.osmose.core.model.objects.runtime

/** A user's project: its name, whether it is saved, and the environment it was made in. */
class Project(
    var name: String = "",
    val isSavedForUser: Boolean = false,
    private val environment: Environment = Environment()
) {
    fun name() = name
    fun environment() = environment

    class Environment(private val type: Type? = null, val captures: List<Capture> = emptyList()) {
        enum class Type { ROOM, ROOM_PLAN, EMPTY_ROOM, CAPTURE, WHITEPAGE }

        fun type() = type
        /**
         * The first capture is the base one; null when there are no captures.
         */
        fun currentBaseCapture() = captures.firstOrNull()
    }

    class Capture(private val mask: Mask) {
        fun mask() = mask
    }

    /** The drawn outline of a capture's mask; it takes three points to enclose anything. */
    class Mask(val points: List<Pair<Float, Float>>) {
        /**
         * Example: a triangle's three points are valid, while two points only draw a line and are
         * not.
         */
        val isValid get() = points.size >= 3
    }
}
