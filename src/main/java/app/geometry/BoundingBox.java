/*
 * Keeps an axis-aligned box as min, max, center and 12 edges, all rebuilt whenever set runs. For
 * each axis, computeAxisEdges picks the edge whose midpoint is closest to the camera, so an
 * overlay gets one visible edge per dimension. intersects tests a ray against the same box through
 * libGDX.
 */
package app.geometry;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;

import app.scene.Segment;
import core.collections.FixedList;

/**
 * An axis-aligned box from min to max. Its 12 edges go four per axis (x, then y, then z); an
 * edge of no length, on a flat side, is null.
 */
public final class BoundingBox extends Volume {
    /** Past this, an axis runs along the view and its edges show as points. */
    private static final float ALONG_VIEW = 0.99f;

    public final Vector3 min = new Vector3();
    public final Vector3 max = new Vector3();
    public final Segment[] edges = new Segment[12];

    public BoundingBox() {
    }

    public BoundingBox(Vector3 min, Vector3 max) {
        set(min, max);
    }

    public BoundingBox set(BoundingBox other) {
        return set(other.min, other.max);
    }

    public BoundingBox set(Vector3 corner, Vector3 opposite) {
        // Sorting each axis lets the corners come in either order: (1,1,0.5) and (-1,0,-0.5) give
        // min (-1,0,-0.5).
        min.set(Math.min(corner.x, opposite.x), Math.min(corner.y, opposite.y), Math.min(corner.z, opposite.z));
        max.set(Math.max(corner.x, opposite.x), Math.max(corner.y, opposite.y), Math.max(corner.z, opposite.z));
        center.set(min).add(max).scl(0.5f);
        // min and max must be set before this loop, because corner reads them. For the box
        // (-1,0,-0.5) to (1,1,0.5), x edge 0 runs from (-1,0,-0.5) to (1,0,-0.5) and x edge 3 from
        // (-1,1,0.5) to (1,1,0.5).
        for (int axis = 0; axis < 3; axis++) {
            for (int i = 0; i < 4; i++) {
                Vector3 start = corner(axis, i, value(min, axis));
                Vector3 end = corner(axis, i, value(max, axis));
                // The comparison is exact, so only a zero extent on an axis nulls its four edges,
                // as when min.y equals max.y.
                edges[axis * 4 + i] = start.equals(end) ? null : new Segment(start, end);
            }
        }
        return this;
    }

    private static float value(Vector3 vector, int axis) {
        return axis == 0 ? vector.x : axis == 1 ? vector.y : vector.z;
    }

    /** The corner at value on axis, low or high on the two other axes as the bits of i say. */
    private Vector3 corner(int axis, int i, float value) {
        float[] point = new float[3];
        point[axis] = value;
        // Takes the other two axes in cyclic order: axis 0 uses y then z, axis 1 uses z then x,
        // and axis 2 uses x then y.
        int first = (axis + 1) % 3, second = (axis + 2) % 3;
        point[first] = (i & 1) == 0 ? value(min, first) : value(max, first);
        point[second] = (i & 2) == 0 ? value(min, second) : value(max, second);
        return new Vector3(point[0], point[1], point[2]);
    }

    /**
     * Fills slot 0, 1, 2 with a copy of the x, y, z edge nearest the camera, or null where the
     * axis has no edge or runs along the view.
     */
    public void computeAxisEdges(FixedList<Segment> hits, PerspectiveCamera camera) {
        Vector3 middle = new Vector3();
        for (int axis = 0; axis < 3; axis++) {
            Segment nearest = null;
            float nearestDistance = Float.MAX_VALUE;
            // Scaling the bound by the direction's length keeps the test right for a direction
            // that is not normalized.
            if (Math.abs(value(camera.direction, axis)) < ALONG_VIEW * camera.direction.len()) {
                for (int i = 0; i < 4; i++) {
                    Segment edge = edges[axis * 4 + i];
                    if (edge == null) continue;
                    // Squared distance ranks edges the same as distance without a square root; on
                    // a tie the earlier edge stays, because the test is strict.
                    float distance = middle.set(edge.start).add(edge.end).scl(0.5f).dst2(camera.position);
                    if (distance < nearestDistance) {
                        nearestDistance = distance;
                        nearest = edge;
                    }
                }
            }
            hits.set(axis, nearest == null ? null : new Segment(nearest.start, nearest.end));
        }
    }

    public boolean intersects(Ray ray, Vector3 contactPoint) {
        return Intersector.intersectRayBounds(ray, new com.badlogic.gdx.math.collision.BoundingBox(min, max), contactPoint);
    }
}
