/*
 * Extends libGDX's Vector3 with shortcuts. UNIT_Y and UNIT_Z are shared mutable instances, so
 * changing one in place changes it everywhere it is used.
 */
package core.math.spatial;

import com.badlogic.gdx.math.Vector3;

public class Vec3 extends Vector3 {
    public static final Vec3 UNIT_Y = new Vec3(0f, 1f, 0f);
    public static final Vec3 UNIT_Z = new Vec3(0f, 0f, 1f);

    public Vec3(float value) {
        super(value, value, value);
    }

    public Vec3(float x, float y, float z) {
        super(x, y, z);
    }

    public Vec3(Vec3 other) {
        super(other);
    }
}
