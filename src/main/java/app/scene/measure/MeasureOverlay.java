/*
 * Base for label sets over an overlay's box: setTexts gives the three dimension texts and a unit,
 * update places them for a camera, and labelScale starts at 1.
 */
package app.scene.measure;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;

import app.scene.gizmo.Overlay;

/** Labels that measure an overlay's box, placed on the edges a camera sees. */
public abstract class MeasureOverlay extends SimpleObj {
    protected float labelScale = 1f;

    public MeasureOverlay(BasicObj rootObj) {
        super(rootObj);
    }

    public abstract void setLabelScale(float scale);

    public abstract void setTexts(String x, String y, String z, String units);

    public abstract void update(PerspectiveCamera camera, Overlay overlay);
}
