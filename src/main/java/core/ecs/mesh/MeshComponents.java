/*
 * Holds the key under which scene objects store their mesh.
 */
package core.ecs.mesh;

public final class MeshComponents {
    public static final String MESH = "mesh";

    private MeshComponents() {
    }
}
