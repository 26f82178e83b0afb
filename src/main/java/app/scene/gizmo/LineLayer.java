/*
 * Marks an overlay child as drawn lines, named LineLayer, so Overlay.clearAll can find it by type.
 */
package app.scene.gizmo;

import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;

/** One drawing of an overlay's lines, under the overlay. */
public final class LineLayer extends SimpleObj {
    public LineLayer(Overlay overlay) {
        super(overlay);
        setName("LineLayer");
    }
}
