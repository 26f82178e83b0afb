/*
 * Wraps one line of screen-space text as a scene object, with the text held in run 0 of an
 * attached text component. The constructor measures the first run to seed width and height, and
 * setText measures again. setPosition moves both the stored position and the run. getBounds
 * combines position and size into a rectangle centred on position.
 */
package app.scene.grid;

import com.badlogic.gdx.math.Rectangle;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;

import app.engine.Engine;
import app.enums.PhysicMode;
import app.impl.font.GdxFont;
import core.ecs.text.TextComponents;
import core.ecs.text.component.TextComponent;
import core.ecs.text.glyph.GlyphRun;
import core.ecs.text.glyph.MeasuredRun;
import core.math.color.Color;
import core.math.planar.Point2;
import core.text.Font;

public final class Text2D extends SimpleObj {

  public final Point2 position;
  /**
   * Measured size of the current text. Only the constructor and setText update it.
   */
  public float width, height;

  public Text2D(BasicObj rootObj, String text, Font model) {
    super(rootObj);
    position = new Point2();
    setSelectable(false);
    this.setName("Text2D");
    this.setPhysicMode(PhysicMode.NO_PHYSIC);
    this.setPhysicalSupport(false);
    TextComponent.Builder textData = new TextComponent.Builder(Font.Source.of("fonts/Montserrat-Regular.ttf"));
    GlyphRun run = new GlyphRun(null, model);
    run.setPosition(0f, 0f);
    run.setText(text);
    // add returns the run's measured size, with width at index 0 and height at index 1.
    float[] dimensions = textData.add(0, run);
    width = dimensions[0];
    height = dimensions[1];
    Engine.attach(this, textData);
  }

  public Rectangle getBounds () {
    // The rectangle is centred on position: at (100, 50), a 40 by 20 text gives a rectangle
    // starting at (80, 40).
    return new Rectangle(
            position.x - width / 2.0F,
            position.y - height / 2.0F, width,
            height
    );
  }

  public void setFontSize(float fontSize) {
    TextComponent textComponent = (TextComponent) this.getComponent(TextComponents.TEXT);
    textComponent.setScale(fontSize);
  }

  public void setColor(Color color) {
    TextComponent text = (TextComponent) getComponent(TextComponents.TEXT);
    // Every run's font is coloured, not only run 0's.
    for (GlyphRun run : text.runs.values()) {
      ((GdxFont) run.font).bitmapFont.setColor(color.red, color.green, color.blue, color.alpha);
    }
  }

  public void setPosition(float x, float y) {
    position.x = x;
    position.y = y;
    MeasuredRun text = ((TextComponent) getComponent(TextComponents.TEXT)).getRun(0);
    text.setPosition(position.x, position.y);
  }

  public void setText(String text) {
    TextComponent textComponent = (TextComponent) getComponent(TextComponents.TEXT);
    // Width and height follow the new text, but the run is not moved, so the stored position stays
    // as it was.
    textComponent.getRun(0).setText(text);
    Point2 newDimensions = textComponent.getRun(0).size;

    width = newDimensions.x;
    height = newDimensions.y;
  }
}
