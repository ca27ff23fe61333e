// Stand-in for Minecraft's ServerPlayerEntity (intermediary class_3222).
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_3222 extends class_1657 {
    public class_3244 field_13987;

    /**
     * Takes no server or client options, unlike Minecraft's constructor.
     */
    public class_3222(class_3218 world, GameProfile profile) {
        super(world, profile);
    }

    public class_3218 method_51469() {
        return (class_3218) method_37908();
    }
}
