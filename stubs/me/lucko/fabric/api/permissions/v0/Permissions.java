// Stand-in for fabric-permissions-api's Permissions: with no permissions mod installed, the answer comes from the op level.
package me.lucko.fabric.api.permissions.v0;

import net.minecraft.class_1297;
import net.minecraft.class_1657;

public final class Permissions {
    public static boolean check(class_1297 entity, String permission, int defaultRequiredLevel) {
        return entity instanceof class_1657 player && player.method_5687(defaultRequiredLevel);
    }
}
