// Stand-in for Minecraft's Item (intermediary class_1792): named after its registry id.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1792 implements class_1935 {
    public static final Map<class_2248, class_1792> field_8003 = new HashMap<>();

    /** "minecraft:stone_bricks" reads "Stone Bricks". */
    public class_2561 method_7848() {
        // Builds literal text from the registry id, where Minecraft's item name is translatable
        // text.
        StringBuilder name = new StringBuilder();
        for (String word : class_7923.field_41178.method_10221(this).method_12832().split("_")) {
            if (!word.isEmpty()) {
                name.append(name.length() > 0 ? " " : "").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
        }
        return class_2561.method_43470(name.toString());
    }

    @Override
    public class_1792 method_8389() {
        return this;
    }
}
