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
        float[] vertices = new float[segments.size() * 6];
        int i = 0;
        for (LineSegment s : segments) {
            float[] points = {s.x1, s.y1, s.z1, s.x2, s.y2, s.z2};
            System.arraycopy(points, 0, vertices, i, 6);
            i += 6;
        }
        return new MeshComponent(vertices, width);
    }
}
