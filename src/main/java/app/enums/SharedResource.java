/*
 * load makes a new TextureResource on each call; Engine.Resources calls it once per resource and
 * later disposes the result through Loaded.
 */
package app.enums;

import core.graphics.TextureResource;

/** Resources that several objects share, with the path each is loaded from. */
public enum SharedResource {
    GRID("textures/grid.png");

    public interface Loaded {
        void dispose();
    }

    public final String path;

    SharedResource(String path) {
        this.path = path;
    }

    public Loaded load() {
        return new TextureResource(path);
    }
}
