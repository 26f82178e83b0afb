/*
 * Holds a flat vertex array and a line width, plus a map of extra parts keyed by class. Every mesh
 * starts with an enabled RenderPart.State under RenderPart.class.
 */
package core.ecs.mesh;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import core.ecs.mesh.parts.RenderPart;

/** A mesh's vertices (x, y, z each) and its parts by type, its render state among them. */
public final class MeshComponent {
    public final Map<Class<?>, Object> parts = new HashMap<>();
    public final float[] vertices;
    public final float lineWidth;
    public float textureRepeat = 1f;

    public MeshComponent(float[] vertices, float lineWidth) {
        this.vertices = vertices;
        this.lineWidth = lineWidth;
        parts.put(RenderPart.class, new RenderPart.State());
    }

    /** A line mesh of width from lines given as x, y, z of their two ends. */
    public static MeshComponent lines(List<float[]> lines, float width) {
        float[] vertices = new float[lines.size() * 6];
        for (int i = 0; i < lines.size(); i++) {
            // Each line fills six floats, which is two vertices, so two lines give 12 floats and a
            // vertexCount of 4. A line array shorter than six floats throws.
            System.arraycopy(lines.get(i), 0, vertices, i * 6, 6);
        }
        return new MeshComponent(vertices, width);
    }

    public int vertexCount() {
        return vertices.length / 3;
    }
}
