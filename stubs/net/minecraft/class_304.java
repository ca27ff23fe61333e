// Stand-in for Minecraft's KeyBinding (intermediary class_304): counts presses until they are read.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_304 {
    private static final List<class_304> ALL = new ArrayList<>();

    private final String translationKey;
    private final int code;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.code = code;
        // Only keyboard bindings are registered here, so mouse bindings never count presses,
        // unlike Minecraft.
        if (type == class_3675.class_307.field_1668) {
            ALL.add(this);
        }
    }

    /** A key went down: every keyboard binding on that key counts one press. */
    public static void onKeyPressed(int keyCode) {
        for (class_304 binding : ALL) {
            if (binding.code == keyCode) {
                binding.press();
            }
        }
    }

    public void press() {
        timesPressed++;
    }

    public boolean method_1436() {
        if (timesPressed == 0) {
            return false;
        }
        timesPressed--;
        return true;
    }

    public String method_1431() {
        return translationKey;
    }

    public int getCode() {
        return code;
    }
}
