/*
 * Builds a four-corner mesh component for a flat rectangle, tagged with a texture and a repeat
 * count, for Engine.attach to store under the mesh key.
 */
package app.engine.mesh.grid;

import com.badlogic.gdx.math.Vector3;

import app.engine.Engine;
import core.ecs.mesh.MeshComponent;
import core.ecs.mesh.MeshComponents;
import core.graphics.TextureResource;
import core.math.spatial.Vec3;

/**
 * A textured quad of width by height, centered on origin and facing direction, whose texture
 * repeats every size units; reverse turns it to face the other way.
 */
public final class GridMeshBuilder implements Engine.Builder {
    private final float width, height, size;
    private final Vec3 direction, origin;
    private final TextureResource texture;
    private final boolean reverse;

    public GridMeshBuilder(float width, float height, Vec3 direction, TextureResource texture, Vec3 origin,
                           float size, boolean reverse) {
        this.width = width;
        this.height = height;
        this.direction = direction;
        this.texture = texture;
        this.origin = origin;
        this.size = size;
        this.reverse = reverse;
    }

    @Override
    public String key() {
        return MeshComponents.MESH;
    }

    @Override
    public Object build() {
        Vector3 normal = new Vector3(direction).nor();
        if (reverse) normal.scl(-1f);
        // u is perpendicular to the normal: it crosses X with the normal, or Y when the normal
        // lies on the x axis. For normal (0,1,0) this gives u (0,0,1) and v (1,0,0), so width runs
        // along z and height along x. The constant is copied so crs leaves Vector3.X unchanged. A
        // zero direction gives zero axes and puts every corner at origin.
        Vector3 u = new Vector3(normal.y != 0 || normal.z != 0 ? Vector3.X : Vector3.Y).crs(normal).nor();
        Vector3 v = new Vector3(normal).crs(u).nor();
        u.scl(width / 2f);
        v.scl(height / 2f);
        float[] vertices = new float[12];
        int[][] corners = {{-1, -1}, {1, -1}, {1, 1}, {-1, 1}};
        for (int i = 0; i < 4; i++) {
            Vector3 corner = new Vector3(origin).mulAdd(u, corners[i][0]).mulAdd(v, corners[i][1]);
            vertices[i * 3] = corner.x;
            vertices[i * 3 + 1] = corner.y;
            vertices[i * 3 + 2] = corner.z;
        }
        MeshComponent mesh = new MeshComponent(vertices, 1f);
        mesh.parts.put(TextureResource.class, texture);
        // For width 4, height 2 and size 0.5, the texture repeats 8 times across the longer side;
        // a size of 0 or below leaves it at 1.
        mesh.textureRepeat = size > 0 ? Math.max(width, height) / size : 1f;
        return mesh;
    }
}
