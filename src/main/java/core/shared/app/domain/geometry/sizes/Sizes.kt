/*
 * Mutable integer and float width-height pairs: set copies another pair's values in place, while
 * the data class copy() makes a new object.
 */
package core.shared.app.domain.geometry.sizes

data class IntSize(var width: Int, var height: Int) {
    fun set(other: IntSize) {
        width = other.width
        height = other.height
    }
}

data class FloatSize(var width: Float, var height: Float) {
    fun set(other: FloatSize) {
        width = other.width
        height = other.height
    }
}
