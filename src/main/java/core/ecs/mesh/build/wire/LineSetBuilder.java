/*
 * Accumulates lines as six-float endpoint arrays, with a parallel list of colours, and then builds
 * a line mesh stored under the mesh key.
 */
package core.ecs.mesh.build.wire;

import java.util.ArrayList;
import java.util.List;

import app.engine.Engine;
import core.ecs.mesh.MeshComponent;
import core.ecs.mesh.MeshComponents;
import core.math.color.Color;
import core.math.spatial.Vec3;

/** Collects lines, copying their points, into a line mesh of lineWidth. */
public final class LineSetBuilder implements Engine.Builder {
    public float lineWidth = 1f;
    public final List<float[]> points = new ArrayList<>();
    public final List<Color> colors = new ArrayList<>();

    public void addLine(Vec3 first, Vec3 second, Color color) {
        points.add(new float[] {first.x, first.y, first.z, second.x, second.y, second.z});
        colors.add(color);
    }

    @Override
    public String key() {
        return MeshComponents.MESH;
    }

    @Override
    public Object build() {
        // The mesh gets the points and the value lineWidth has when build runs; the colours stay
        // in this builder.
        return MeshComponent.lines(points, lineWidth);
    }
}
