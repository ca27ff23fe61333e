// Stand-in for Minecraft's PlayerEntity (intermediary class_1657): profile, inventory, op level, creative flag; messages are printed.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_1657 extends class_1309 {
    private final GameProfile profile;
    private final class_1661 inventory = new class_1661();
    private int permissionLevel;
    private boolean creative;

    public class_1657(class_1937 world, GameProfile profile) {
        super(class_1299.PLAYER, world);
        this.profile = profile;
        this.uuid = profile.getId();
    }

    public GameProfile method_7334() { return profile; }

    @Override
    public class_2561 method_5477() { return class_2561.method_43470(profile.getName()); }

    /**
     * Fixed here; in Minecraft eye height follows the pose, lower when sneaking.
     */
    @Override
    public double method_5751() { return 1.62; }

    public class_1661 method_31548() { return inventory; }
    public boolean method_7337() { return creative; }
    public void setCreative(boolean creative) { this.creative = creative; }
    public boolean method_5687(int level) { return permissionLevel >= level; }
    public int getPermissionLevel() { return permissionLevel; }
    public void setPermissionLevel(int level) { this.permissionLevel = level; }

    /** A message to this player: chat, or the action bar when overlay is set. */
    public void method_7353(class_2561 message, boolean overlay) {
        System.out.println((overlay ? "[actionbar] " : "[chat] ") + message.getString());
    }
}
