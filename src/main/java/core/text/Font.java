/*
 * Lets text be measured in a font and names a font's source by its path. Source instances come
 * only from of, since the constructor is private.
 */
package core.text;

import core.math.planar.Point2;

/** A font that text is measured and drawn with. */
public interface Font {

    /** The width and height that text takes in this font. */
    Point2 measure(String text);

    /** Where a font is loaded from. */
    final class Source {
        public final String path;

        private Source(String path) {
            this.path = path;
        }

        public static Source of(String path) {
            return new Source(path);
        }
    }
}
