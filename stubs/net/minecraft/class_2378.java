// Stand-in for Minecraft's Registry (intermediary class_2378): entries by identifier, with a default for unknown ids.
package net.minecraft;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

public class class_2378<T> {
    private final Map<class_2960, T> byId = new HashMap<>();
    private final Map<T, class_2960> ids = new IdentityHashMap<>();
    private final class_2960 defaultId;

    public class_2378(String defaultId) {
        this.defaultId = defaultId == null ? null : class_2960.method_60654(defaultId);
    }

    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
        // A repeated id or entry simply overwrites here; Minecraft's registries reject a duplicate
        // id with an IllegalStateException.
        registry.byId.put(id, entry);
        registry.ids.put(entry, id);
        return entry;
    }

    public T method_10223(class_2960 id) {
        T entry = id == null ? null : byId.get(id);
        return entry != null || defaultId == null ? entry : byId.get(defaultId);
    }

    public class_2960 method_10221(T entry) {
        class_2960 id = ids.get(entry);
        return id != null ? id : defaultId;
    }

    public boolean method_10250(class_2960 id) {
        return byId.containsKey(id);
    }
}
