/*
 * BoundingBox builds its edges from these, and computeAxisEdges hands out new ones, so a hit list
 * shares no vectors with the box's edges.
 */
package app.scene;

import com.badlogic.gdx.math.Vector3;

/** A segment between two points, copied when made. */
public final class Segment {
    public final Vector3 start;
    public final Vector3 end;

    public Segment(Vector3 start, Vector3 end) {
        this.start = new Vector3(start);
        this.end = new Vector3(end);
    }
}
