/*
 * Holds the key under which scene objects store their text.
 */
package core.ecs.text;

public final class TextComponents {
    public static final String TEXT = "text";

    private TextComponents() {
    }
}
