// Stand-in for Minecraft's EntityType (intermediary class_1299): a named kind of entity.
package net.minecraft;

public final class class_1299 {
    public static final class_1299 PLAYER = new class_1299("Player");

    private final String name;

    public class_1299(String name) {
        this.name = name;
    }

    public class_2561 method_5897() {
        return class_2561.method_43470(name);
    }
}
