package core.frame;

/** What a frame is drawn with; the renderer fills it, and overlays are handed it on refresh. */
public final class RenderContext {
}
