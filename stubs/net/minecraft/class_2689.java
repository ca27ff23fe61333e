// Stand-in for Minecraft's StateManager (intermediary class_2689) and its Builder (class_2690).
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_2689<O, S> {
    private final class_2680 defaultState;

    private class_2689(class_2680 defaultState) {
        this.defaultState = defaultState;
    }

    /** Every property at its first value. */
    @SuppressWarnings("unchecked")
    public S method_11664() {
        return (S) defaultState;
    }

    public static class class_2690<O, S> {
        private final O owner;
        private final List<class_2754<?>> properties = new ArrayList<>();

        public class_2690(O owner) {
            this.owner = owner;
        }

        public class_2690<O, S> method_11667(class_2754<?>... added) {
            properties.addAll(List.of(added));
            return this;
        }

        public class_2689<O, S> build() {
            Map<class_2754<?>, Comparable<?>> values = new LinkedHashMap<>();
            for (class_2754<?> property : properties) {
                values.put(property, property.values().get(0));
            }
            // Only the default state is built, where the game's builder makes every combination of
            // property values up front.
            return new class_2689<>(new class_2680((class_2248) owner, values));
        }
    }
}
