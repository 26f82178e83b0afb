/*
 * Gives text runs a mutable size, which subclasses fill, and a position set through setPosition.
 */
package core.ecs.text.glyph;

import core.math.planar.Point2;

/** A run of text with its measured size and its position. */
public abstract class MeasuredRun {
    public final Point2 size = new Point2();
    public final Point2 position = new Point2();

    public void setPosition(float x, float y) {
        position.x = x;
        position.y = y;
    }
}
