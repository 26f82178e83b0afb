/*
 * Holds the endpoints, the dash and gap lengths and the colour of one line. Every field is final,
 * so changing a segment means making a new one, but the Color object itself is shared, not copied.
 */
package core.ecs.mesh.build.lines;

import core.math.color.Color;

/** A dashed line from (x1, y1, z1) to (x2, y2, z2): dashes of dash units, gaps of gap units. */
public final class LineSegment {
    public final float x1, y1, z1, x2, y2, z2, dash, gap;
    public final Color color;

    public LineSegment(float x1, float y1, float z1, float x2, float y2, float z2, float dash, float gap, Color color) {
        this.x1 = x1;
        this.y1 = y1;
        this.z1 = z1;
        this.x2 = x2;
        this.y2 = y2;
        this.z2 = z2;
        this.dash = dash;
        this.gap = gap;
        this.color = color;
    }
}
