/*
 * Holds a mutable 2D point or size, starting at zero.
 */
package core.math.planar;

public final class Point2 {
    public float x, y;

    public Point2() {
    }

    public Point2(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
