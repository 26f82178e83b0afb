/*
 * Ties text to a font and keeps size current: every setText, including the one the constructor
 * makes, asks the font to measure the text and copies the result into size.
 */
package core.ecs.text.glyph;

import core.math.planar.Point2;
import core.text.Font;

/** Text in a font, measured by the font each time the text is set. */
public final class GlyphRun extends MeasuredRun {
    public Font font;
    private String text;

    public GlyphRun(String text, Font font) {
        this.font = font;
        setText(text == null ? "" : text);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        Point2 measured = font.measure(text);
        size.x = measured.x;
        size.y = measured.y;
    }
}
