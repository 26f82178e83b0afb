/*
 * Gives each volume a center field, which BoundingBox keeps at the midpoint of min and max.
 */
package app.geometry;

import com.badlogic.gdx.math.Vector3;

/** A region of space around its center. */
public abstract class Volume {
    public final Vector3 center = new Vector3();
}
