/*
 * Places three size labels around a box on screen, one per box axis. update projects the box
 * centre once and passes it to placeLabel for each edge the overlay reports, so every label is
 * pushed outward from the same screen point. All three labels share one font, which remove
 * disposes after the base removal has run.
 */
package app.scene.measure;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;

import app.geometry.Volume;
import app.impl.font.GdxFont;
import app.scene.Segment;
import app.scene.gizmo.Overlay;
import app.scene.grid.Text2D;
import core.collections.FixedList;
import core.math.color.Color;
import core.text.Font;

/**
 * A set of labels to display the three dimensions of a 3D box.
 *
 * <p>At update time, each label is placed next to the middle of its edge,
 * pushed away from the box's reference point as seen on screen.
 */
public final class DimensionLabels extends MeasureOverlay {

  /**
   * This one font is shared by all three labels and is disposed in remove.
   */
  public final Font font;
  public final Text2D xLabel;
  public final Text2D yLabel;
  public final Text2D zLabel;

  public DimensionLabels(BasicObj rootObj, Font font, Color textColor) {
    super(rootObj);
    this.font = font;
    xLabel = new Text2D(this, "", font);
    // Font size and colour are set per label through Text2D, but each label's text still uses this
    // same shared font.
    xLabel.setFontSize(1.0F);
    xLabel.setColor(textColor);

    yLabel = new Text2D(this, "", font);
    yLabel.setFontSize(1.0F);
    yLabel.setColor(textColor);

    zLabel = new Text2D(this, "", font);
    zLabel.setFontSize(1.0F);
    zLabel.setColor(textColor);
  }

  @Override
  public void setLabelScale(float scale) {
    labelScale = scale;
    xLabel.setFontSize(scale);
    yLabel.setFontSize(scale);
    zLabel.setFontSize(scale);
  }

  @Override
  public void setTexts(String x, String y, String z, String units) {
    xLabel.setText(x + units);
    yLabel.setText(y + units);
    zLabel.setText(z + units);
  }

  @Override
  public void update(PerspectiveCamera camera, Overlay overlay) {
    Volume box = overlay.getBoundingBox();
    // The centre is projected with the camera's default viewport, while placeLabel passes the
    // viewport size explicitly.
    Vector3 projectedCenter = camera.project(new Vector3().set(box.center));
    Vector2 screenCenter = new Vector2(projectedCenter.x, projectedCenter.y);

    FixedList<Segment> cameraHits = overlay.getHits(camera);

    // A null hit hides the matching label.
    Segment xHit = cameraHits.get(0);
    placeLabel(camera, screenCenter, xHit, xLabel);

    Segment yHit = cameraHits.get(1);
    placeLabel(camera, screenCenter, yHit, yLabel);

    Segment zHit = cameraHits.get(2);
    placeLabel(camera, screenCenter, zHit, zLabel);
  }

  public final void placeLabel(
      PerspectiveCamera camera,
      Vector2 screenCenter,
      Segment segment,
      Text2D label
  ) {
    if (segment != null) {
      Matrix4 matrix = getMatrix();
      // The edge ends are transformed in place by this object's matrix before the midpoint is
      // taken.
      segment.start.mul(matrix);
      segment.end.mul(matrix);

      Vector2 screenMiddle = new Vector2();
      Vector2 offset = new Vector2();

      Vector3 workingVector = new Vector3();
      workingVector.set(segment.start.cpy().add(segment.end).scl(0.5F));
      camera.project(workingVector, 0.0F, 0.0F, camera.viewportWidth, camera.viewportHeight);
      screenMiddle.set(workingVector.x, workingVector.y);

      Rectangle rectangle = label.getBounds();
      rectangle.setPosition(screenMiddle.x, screenMiddle.y - rectangle.height);

      // Offset the label 40 units away from the box, shifted by its width when pointing left.
      offset.set(screenMiddle).sub(screenCenter).nor();
      // The offset points from the box centre to the edge midpoint on screen. If the two points
      // coincide, the vector stays zero and the label sits on the midpoint.
      offset.setLength(40.0F);

      float dot = offset.dot(Vector2.X);
      // For example, a centre at (400, 300) and a midpoint at (300, 300) give an offset of (-40,
      // 0). With a 60-wide label the offset becomes (-100, 0), so the label is placed at (200,
      // 300).
      if (dot < 0.0F) {
        offset.set(
            offset.x - rectangle.width,
            offset.y
        );
      }

      // add changes screenMiddle in place and returns it, so position and screenMiddle are the
      // same vector.
      Vector2 position = screenMiddle.add(offset);
      label.setPosition(position.x, position.y);
      label.show();
    } else {
      label.hide();
    }
  }

  @Override
  public void remove() {
    super.remove();
    // Dispose the font used by the labels.
    ((GdxFont) font).bitmapFont.dispose();
  }
}
