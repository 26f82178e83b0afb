/*
 * A Builder collects glyph runs by index and returns each run's measured size as it is added. On
 * build, it gives a new component a copy of the runs together with the font source. The component
 * looks runs up by index and keeps a drawing scale that starts at 1.
 */
package core.ecs.text.component;

import java.util.LinkedHashMap;
import java.util.Map;

import app.engine.Engine;
import core.ecs.text.TextComponents;
import core.ecs.text.glyph.GlyphRun;
import core.text.Font;

/** Runs of text by index, drawn at one scale. */
public final class TextComponent {
    public final Map<Integer, GlyphRun> runs;
    public final Font.Source source;
    private float scale = 1f;

    private TextComponent(Font.Source source, Map<Integer, GlyphRun> runs) {
        this.source = source;
        this.runs = runs;
    }

    public GlyphRun getRun(int index) {
        return runs.get(index);
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public static final class Builder implements Engine.Builder {
        private final Font.Source source;
        private final Map<Integer, GlyphRun> runs = new LinkedHashMap<>();

        public Builder(Font.Source source) {
            this.source = source;
        }

        /** Adds the run at index and gives back its width and height. */
        public float[] add(int index, GlyphRun run) {
            // Reusing an index replaces the earlier run but keeps that index's first place in the
            // iteration order.
            runs.put(index, run);
            return new float[] {run.size.x, run.size.y};
        }

        @Override
        public String key() {
            return TextComponents.TEXT;
        }

        @Override
        public Object build() {
            return new TextComponent(source, new LinkedHashMap<>(runs));
        }
    }
}
