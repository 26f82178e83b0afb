/*
 * A mutable draw-enabled flag, kept in each mesh's parts map.
 */
package core.ecs.mesh.parts;

/** Whether the renderer draws a mesh. */
public final class RenderPart {
    public static final class State {
        public boolean enabled = true;
    }

    private RenderPart() {
    }
}
