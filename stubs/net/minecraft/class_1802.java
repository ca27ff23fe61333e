// Stand-in for Minecraft's Items (intermediary class_1802): air, a stick and the block items of the vanilla blocks here.
package net.minecraft;

public final class class_1802 {
    public static final class_1792 field_8162 = class_2378.method_10230(class_7923.field_41178,
            class_2960.method_60655("minecraft", "air"), new class_1792());

    static {
        class_2246.field_10124.method_9564();
        class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("minecraft", "stick"), new class_1792());
        for (String path : new String[]{"stone", "obsidian", "glass"}) {
            class_2960 id = class_2960.method_60655("minecraft", path);
            class_2378.method_10230(class_7923.field_41178, id, new class_1747(class_7923.field_41175.method_10223(id)));
        }
    }
}
