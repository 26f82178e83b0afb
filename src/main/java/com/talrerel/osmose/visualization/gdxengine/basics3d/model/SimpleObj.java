/*
 * Adds a string-keyed component store and physics and selection flags to the scene node. Builders
 * store a mesh or text component under a shared key, and readers fetch it by that key and cast it
 * to the type they expect.
 */
package com.talrerel.osmose.visualization.gdxengine.basics3d.model;

import java.util.HashMap;
import java.util.Map;

import app.enums.PhysicMode;

/** A scene object with components by key and its physics and selection flags. */
public class SimpleObj extends BasicObj {

    /**
     * Putting a key that is already present replaces the old component, and getComponent on an
     * absent key returns null.
     */
    private final Map<String, Object> components = new HashMap<>();
    /**
     * New objects are static, act as physical support and are selectable until a caller turns
     * these off.
     */
    private PhysicMode physicMode = PhysicMode.STATIC;
    private boolean physicalSupport = true;
    private boolean selectable = true;

    public SimpleObj(BasicObj parent) {
        super(parent);
    }

    public Object getComponent(String key) {
        return components.get(key);
    }

    public void setComponent(String key, Object component) {
        components.put(key, component);
    }

    public PhysicMode getPhysicMode() {
        return physicMode;
    }

    public void setPhysicMode(PhysicMode physicMode) {
        this.physicMode = physicMode;
    }

    public boolean isPhysicalSupport() {
        return physicalSupport;
    }

    public void setPhysicalSupport(boolean physicalSupport) {
        this.physicalSupport = physicalSupport;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }
}
