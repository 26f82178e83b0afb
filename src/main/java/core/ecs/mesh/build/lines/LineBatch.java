/*
 * Turns its segments into a single line mesh, stored under the mesh key, with every line drawn at
 * the batch width.
 */
package core.ecs.mesh.build.lines;

import java.util.ArrayList;
import java.util.List;

import app.engine.Engine;
import core.ecs.mesh.MeshComponent;
import core.ecs.mesh.MeshComponents;

/** Line segments drawn together, all of one width. */
public final class LineBatch implements Engine.Builder {
    public final float width;
    public final List<LineSegment> segments = new ArrayList<>();

    public LineBatch(float width) {
        this.width = width;
    }

    @Override
    public String key() {
        return MeshComponents.MESH;
    }

    @Override
    public Object build() {
        List<float[]> lines = new ArrayList<>();
        for (LineSegment s : segments) {
            // Only the endpoints reach the mesh; each segment's dash, gap and colour are not
            // passed to it.
            lines.add(new float[] {s.x1, s.y1, s.z1, s.x2, s.y2, s.z2});
        }
        return MeshComponent.lines(lines, width);
    }
}
