// Stand-in for Minecraft's EnumProperty (intermediary class_2754): a named block state property over an enum's values.
package net.minecraft;

import java.util.List;

public class class_2754<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    public class_2754(String name, Class<T> type) {
        this.name = name;
        this.values = List.of(type.getEnumConstants());
    }

    public String name() {
        return name;
    }

    public List<T> values() {
        return values;
    }
}
