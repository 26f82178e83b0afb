/*
 * Base for scene objects drawn over a box. Subclasses keep boundingBox, redraw in refresh, and
 * report the edges the camera sees through getHits, while clearAll drops every LineLayer child.
 */
package app.scene.gizmo;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;

import java.util.ArrayList;

import app.geometry.BoundingBox;
import app.scene.Segment;
import core.collections.FixedList;
import core.frame.RenderContext;

/** Draws over a box, in line layers of its own, and tells which of its edges a camera sees. */
public abstract class Overlay extends SimpleObj {
    protected final BoundingBox boundingBox = new BoundingBox();

    public Overlay(BasicObj rootObj) {
        super(rootObj);
    }

    public abstract BoundingBox getBoundingBox();

    public abstract FixedList<Segment> getHits(PerspectiveCamera camera);

    public abstract void refresh(PerspectiveCamera camera, BoundingBox box, RenderContext context);

    /** Removes the line layers drawn so far. */
    public void clearAll() {
        // Loops over a copy of children, so removing layers cannot change the list being walked;
        // children of other types stay.
        for (BasicObj child : new ArrayList<>(children)) {
            if (child instanceof LineLayer) child.remove();
        }
    }
}
