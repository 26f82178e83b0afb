/*
 * Stores built components on scene objects by key and keeps one process-wide, reference-counted
 * cache of shared resources. attach asks a Builder for its key and a new component and stores the
 * component on the object. Resources counts acquires per resource, loads a resource on the first
 * acquire and disposes it on the release that brings its count to zero.
 */
package app.engine;

import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;

import java.util.EnumMap;
import java.util.Map;

import app.enums.SharedResource;

/** Builds components onto scene objects and shares the resources they use. */
public final class Engine {

    /** Makes one component, stored on an object under its key. */
    public interface Builder {
        String key();

        Object build();
    }

    /** Resources made on first acquire and freed when the last user releases them. */
    public static final class Resources {
        private final Map<SharedResource, Integer> users = new EnumMap<>(SharedResource.class);
        private final Map<SharedResource, SharedResource.Loaded> loaded = new EnumMap<>(SharedResource.class);

        public Object acquire(SharedResource resource) {
            // The count is raised before loading, so two acquires give a count of 2 and one load;
            // it takes two releases to dispose it.
            users.merge(resource, 1, Integer::sum);
            return loaded.computeIfAbsent(resource, SharedResource::load);
        }

        public void release(SharedResource resource) {
            Integer count = users.get(resource);
            // Releasing a resource that was never acquired, or was already freed, does nothing.
            if (count == null) return;
            if (count > 1) {
                users.put(resource, count - 1);
            } else {
                users.remove(resource);
                loaded.remove(resource).dispose();
            }
        }

        public int users(SharedResource resource) {
            return users.getOrDefault(resource, 0);
        }
    }

    private static final Resources resources = new Resources();

    private Engine() {
    }

    public static Resources resources() {
        return resources;
    }

    public static void attach(SimpleObj obj, Builder builder) {
        obj.setComponent(builder.key(), builder.build());
    }
}
