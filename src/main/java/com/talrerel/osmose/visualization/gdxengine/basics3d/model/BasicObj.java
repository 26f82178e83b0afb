/*
 * Builds a tree of scene nodes. Constructing a node with a non-null parent appends it to that
 * parent's children, and remove() detaches a whole subtree depth first, clearing each parent link
 * on the way. Each node also carries a name, a visibility flag and one Matrix4, which getMatrix
 * hands out for callers to change in place.
 */
package com.talrerel.osmose.visualization.gdxengine.basics3d.model;

import com.badlogic.gdx.math.Matrix4;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the scene tree: it has a name, a local matrix, a shown flag and children, and is
 * added to its parent's children when made.
 */
public class BasicObj {

    public final List<BasicObj> children = new ArrayList<>();
    private BasicObj parent;
    private String name = "";
    private boolean visible = true;
    private final Matrix4 matrix = new Matrix4();

    public BasicObj(BasicObj parent) {
        this.parent = parent;
        if (parent != null) {
            parent.children.add(this);
        }
    }

    public BasicObj getParent() {
        return parent;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Matrix4 getMatrix() {
        return matrix;
    }

    public boolean isVisible() {
        return visible;
    }

    public void show() {
        visible = true;
    }

    public void hide() {
        visible = false;
    }

    /** Takes this object and its children out of the tree. */
    public void remove() {
        // Loops over a copy because each child's remove() deletes that child from this list;
        // iterating the live list would throw ConcurrentModificationException.
        for (BasicObj child : new ArrayList<>(children)) {
            child.remove();
        }
        if (parent != null) {
            parent.children.remove(this);
            parent = null;
        }
    }
}
