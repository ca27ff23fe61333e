// Stand-in for Minecraft's LivingEntity (intermediary class_1309): keeps the status effects it is given.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1309 extends class_1297 {
    private final List<class_1293> effects = new ArrayList<>();

    public class_1309(class_1299 type, class_1937 world) {
        super(type, world);
    }

    /**
     * Replaces outright; Minecraft merges with an existing effect instead.
     */
    public boolean method_6092(class_1293 effect) {
        effects.removeIf(e -> e.effect() == effect.effect());
        return effects.add(effect);
    }

    public List<class_1293> method_6026() {
        return effects;
    }
}
