/*
 * Tracks one texture by its path together with a disposed flag; dispose only sets the flag, and
 * nothing here clears it again.
 */
package core.graphics;

import app.enums.SharedResource;

/** A texture by its path; the renderer uploads it, and it is unusable once disposed. */
public final class TextureResource implements SharedResource.Loaded {
    public final String path;
    private boolean disposed;

    public TextureResource(String path) {
        this.path = path;
    }

    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public void dispose() {
        disposed = true;
    }
}
