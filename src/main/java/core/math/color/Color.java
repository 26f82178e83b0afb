/*
 * Holds a mutable RGBA colour. The no-argument constructor gives opaque black, and set copies all
 * four channels and returns this for chaining.
 */
package core.math.color;

public final class Color {
    public float red, green, blue, alpha;

    public Color() {
        this(0f, 0f, 0f, 1f);
    }

    public Color(float red, float green, float blue, float alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }

    public Color set(Color other) {
        red = other.red;
        green = other.green;
        blue = other.blue;
        alpha = other.alpha;
        return this;
    }
}
