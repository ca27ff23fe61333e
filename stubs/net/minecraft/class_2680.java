// Stand-in for Minecraft's BlockState (intermediary class_2680): a block with a value for each of its properties.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_2680 {
    private final class_2248 block;
    final Map<class_2754<?>, Comparable<?>> values;

    class_2680(class_2248 block, Map<class_2754<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public class_2248 method_26204() {
        return block;
    }

    public <T extends Comparable<T>, V extends T> class_2680 method_11657(class_2754<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property.name() + " as it does not exist in " + block);
        }
        Map<class_2754<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        // A new state object is made on each call, where the game hands back one shared instance
        // for each combination, so states here match by equals, not by ==.
        return new class_2680(block, changed);
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T method_11654(class_2754<T> property) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot get property " + property.name() + " as it does not exist in " + block);
        }
        return (T) values.get(property);
    }

    public boolean method_26215() {
        // Only the one block counts as air here, while in the game cave air and void air are air
        // too.
        return block == class_2246.field_10124;
    }

    public boolean method_45474() {
        return method_26215();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2680 other && other.block == block && other.values.equals(values);
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(block) * 31 + values.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(String.valueOf(class_7923.field_41175.method_10221(block)));
        if (!values.isEmpty()) {
            text.append('[');
            values.forEach((property, value) -> text.append(text.charAt(text.length() - 1) == '[' ? "" : ",")
                    .append(property.name()).append('=').append(value));
            text.append(']');
        }
        return text.toString();
    }
}
