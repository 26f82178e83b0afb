/*
 * Adapts a libGDX BitmapFont to the Font interface, with scale and color setters and text
 * measurement.
 */
package app.impl.font;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;

import core.math.color.Color;
import core.math.planar.Point2;
import core.text.Font;

/** A font over a libGDX BitmapFont; a copy has a scale and color of its own. */
public final class GdxFont implements Font {
    public final BitmapFont bitmapFont;

    public GdxFont(BitmapFont bitmapFont) {
        this.bitmapFont = bitmapFont;
    }

    public GdxFont copy() {
        BitmapFont.BitmapFontData data = bitmapFont.getData();
        // The font data is read again from the same file while the glyph regions are shared, so
        // the copy's scale and color change independently of this font's.
        GdxFont copy = new GdxFont(new BitmapFont(new BitmapFont.BitmapFontData(data.fontFile, data.flipped),
                bitmapFont.getRegions(), bitmapFont.usesIntegerPositions()));
        copy.bitmapFont.getData().setScale(data.scaleX, data.scaleY);
        copy.bitmapFont.setColor(bitmapFont.getColor());
        return copy;
    }

    public void setScale(float scale) {
        bitmapFont.getData().setScale(scale);
    }

    public void setColor(Color color) {
        bitmapFont.setColor(color.red, color.green, color.blue, color.alpha);
    }

    @Override
    public Point2 measure(String text) {
        // The layout is computed at the font's current scale, so measure after setScale to get
        // scaled sizes.
        GlyphLayout layout = new GlyphLayout(bitmapFont, text);
        return new Point2(layout.width, layout.height);
    }
}
