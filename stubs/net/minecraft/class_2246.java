// Stand-in for Minecraft's Blocks (intermediary class_2246): air and the few vanilla blocks the stand-in world uses.
package net.minecraft;

public final class class_2246 {
    public static final class_2248 field_10124 = register("air");

    static {
        register("stone");
        register("obsidian");
        register("glass");
    }

    private static class_2248 register(String path) {
        return class_2378.method_10230(class_7923.field_41175, class_2960.method_60655("minecraft", path),
                new class_2248(class_4970.class_2251.method_9637()));
    }
}
