/*
 * Shows three screen-space labels, one per box axis, each at the on-screen midpoint of the edge
 * the overlay reports for that axis. update asks the overlay for its visible edges, then places,
 * shows or hides each label in turn. Each label also switches between a normal and a hover font,
 * depending on whether a pick ray through the label position meets the box. Each label gets its
 * own pair of font objects from copy(), one normal and one hover, and the scale and colour calls
 * go to those.
 */
package app.scene.measure;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;

import app.geometry.BoundingBox;
import app.impl.font.GdxFont;
import app.scene.Segment;
import app.scene.gizmo.Overlay;
import app.scene.grid.Text2D;
import core.collections.FixedList;
import core.ecs.text.TextComponents;
import core.ecs.text.component.TextComponent;
import core.math.color.Color;
import core.text.Font;

public final class AxisLabels extends MeasureOverlay {
  /**
   * Being static, this one working vector for the projected midpoint is shared by every instance.
   */
  public static final Vector3 scratch = new Vector3();

  /**
   * Normal label colours for axis index 0, 1 and 2, in that order.
   */
  public static final Color[] axisColors = {
      new Color(0f, 0f, 0f, 1f),
      new Color(0.4f, 0.4f, 0.4f, 1f),
      new Color(0.3f, 0.3f, 0.3f, 1f)
  };

  /**
   * Hover colour for each axis, the same light grey for all three.
   */
  public static final Color[] axisHoverColors = {
      new Color(0.7f, 0.7f, 0.7f, 1f),
      new Color(0.7f, 0.7f, 0.7f, 1f),
      new Color(0.7f, 0.7f, 0.7f, 1f)
  };

  public final Font[] axisModels;
  public final Font[] hoverModels;
  public final Text2D[] labels;

  public AxisLabels(BasicObj object, Font axisModel, Font hoverModel) {
    super(object);

    axisModels = new Font[] {
        ((GdxFont) axisModel).copy(),
        ((GdxFont) axisModel).copy(),
        ((GdxFont) axisModel).copy()
    };

    hoverModels = new Font[] {
        ((GdxFont) hoverModel).copy(),
        ((GdxFont) hoverModel).copy(),
        ((GdxFont) hoverModel).copy()
    };

    labels = new Text2D[3];

    for (int i = 0; i < labels.length; i++) {
      // Each label starts with its axis's normal font, and placeLabel later swaps in the hover
      // font when needed.
      labels[i] = new Text2D(this, "", axisModels[i]);
      ((GdxFont) axisModels[i]).setScale(1.0F);
      ((GdxFont) axisModels[i]).setColor(axisColors[i]);
      ((GdxFont) hoverModels[i]).setScale(1.0F);
      ((GdxFont) hoverModels[i]).setColor(axisHoverColors[i]);
    }
  }

  @Override
  public void setLabelScale(float scale) {
    // Only the font copies are rescaled, not the labels' text components.
    labelScale = scale;
    for (Font axisModel : axisModels) {
      ((GdxFont) axisModel).setScale(scale);
    }
    for (Font hoverModel : hoverModels) {
      ((GdxFont) hoverModel).setScale(scale);
    }
  }

  @Override
  public void setTexts(String x, String y, String z, String units) {
    labels[0].setText(x + units);
    labels[1].setText(y + units);
    labels[2].setText(z + units);
  }

  @Override
  public void update(PerspectiveCamera camera, Overlay overlay) {
    FixedList<Segment> cameraHits = overlay.getHits(camera);

    // Hit indexes 0, 1 and 2 are taken as the x, y and z edges. A null entry hides that label.
    Segment xHit = cameraHits.get(0);
    placeLabel(camera, xHit, overlay.getBoundingBox(), 0);

    Segment yHit = cameraHits.get(1);
    placeLabel(camera, yHit, overlay.getBoundingBox(), 1);

    Segment zHit = cameraHits.get(2);
    placeLabel(camera, zHit, overlay.getBoundingBox(), 2);
  }

  public final void placeLabel(
      PerspectiveCamera camera,
      Segment segment,
      BoundingBox boundingBox,
      int i
  ) {
    if (segment != null) {
      Matrix4 matrix = getMatrix();
      // The edge ends are moved in place by this object's matrix, which changes the segments held
      // in the overlay's hit list.
      segment.start.mul(matrix);
      segment.end.mul(matrix);

      // Takes the midpoint of the edge, which is then projected to screen pixels.
      scratch.set(segment.start.cpy().add(segment.end).scl(0.5f));
      camera.project(scratch, 0.0f, 0.0f, camera.viewportWidth, camera.viewportHeight);
      Rectangle rectangle = labels[i].getBounds();
      // The label is shifted left by half its width and up by half its height from the projected
      // midpoint. For example, a midpoint at (400, 300) with a 60 by 20 label gives (370, 310).
      labels[i].setPosition(scratch.x - (rectangle.width * 0.5f), scratch.y + (rectangle.height * 0.5f));
      labels[i].show();
      // Use the hover font when the label lies over the box. project gives y from the bottom and
      // getPickRay takes it from the top of the screen.
      Ray ray = camera.getPickRay(scratch.x, Gdx.graphics.getHeight() - scratch.y,
          0.0f, 0.0f, camera.viewportWidth, camera.viewportHeight);
      Vector3 contactPoint = new Vector3();
      if (boundingBox.intersects(ray, contactPoint)) {
        ((TextComponent) labels[i].getComponent(TextComponents.TEXT)).getRun(0).font = hoverModels[i];
      } else {
        ((TextComponent) labels[i].getComponent(TextComponents.TEXT)).getRun(0).font = axisModels[i];
      }
    } else {
      // With no visible edge for this axis, the label is hidden rather than left where it was last
      // placed.
      labels[i].hide();
    }
  }
}
