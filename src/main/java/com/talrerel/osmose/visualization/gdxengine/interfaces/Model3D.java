/*
 * Groups the orientation values that place a model in the scene.
 */
package com.talrerel.osmose.visualization.gdxengine.interfaces;

public interface Model3D {
    /** The plane a model lies in. */
    enum Orientation { FLOOR, WALL, FREE, GROUND }
}
