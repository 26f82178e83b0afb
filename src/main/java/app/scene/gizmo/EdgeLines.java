/*
 * Draws a box's edges as a line overlay and reports which edges of that box the camera sees, so
 * labels can anchor to them. refresh copies the box and rebuilds the lines, and getHits works out
 * the visible edges from that stored box on each call.
 */
package app.scene.gizmo;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;

import app.engine.Engine;
import app.enums.PhysicMode;
import app.geometry.BoundingBox;
import app.scene.Segment;
import core.collections.FixedList;
import core.ecs.mesh.build.lines.LineBatch;
import core.ecs.mesh.build.lines.LineSegment;
import core.frame.RenderContext;
import core.math.color.Color;

public final class EdgeLines extends Overlay {

  /**
   * This one list is refilled and returned by every getHits call. It holds up to three segments.
   */
  public final FixedList<Segment> cameraHits = new FixedList<>(3);
  public final Color lineColor = new Color();

  public EdgeLines(BasicObj rootObj, Color color) {
    super(rootObj);
    lineColor.set(color);
    setPhysicalSupport(false);
    setPhysicMode(PhysicMode.NO_PHYSIC);
    setSelectable(false);
  }

  @Override
  public BoundingBox getBoundingBox() {
    return boundingBox;
  }

  @Override
  public FixedList<Segment> getHits(PerspectiveCamera camera) {
    // Hits come from the box stored by the last refresh, not from any newer box.
    boundingBox.computeAxisEdges(cameraHits, camera);
    return cameraHits;
  }

  @Override
  public void refresh(PerspectiveCamera camera, BoundingBox box, RenderContext context) {
    boundingBox.set(box);
    LineBatch lines = new LineBatch(3.0F);
    // Earlier lines are cleared first, so each refresh replaces the drawing instead of adding to
    // it.
    clearAll();
    for (Segment segment : box.edges) {
      // Null edges are skipped, so a box with fewer edges yields fewer line segments.
      if (segment == null) continue;
      Vector3 start = segment.start;
      Vector3 end = segment.end;
      lines.segments.add(new LineSegment(
          start.x, start.y, start.z,
          end.x, end.y, end.z,
          10.0F,
          30.0F,
          lineColor
      ));
    }
    Engine.attach(new LineLayer(this), lines);
  }
}
