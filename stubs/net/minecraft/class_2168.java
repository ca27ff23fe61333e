// Stand-in for Minecraft's ServerCommandSource (intermediary class_2168): a player's, or the console's when the player is null.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_2168 {
    private final MinecraftServer server;
    private final class_3222 player;

    public class_2168(MinecraftServer server, class_3222 player) {
        this.server = server;
        this.player = player;
    }

    public class_3222 method_44023() {
        return player;
    }

    public MinecraftServer method_9211() {
        return server;
    }

    public void method_9213(class_2561 message) {
        if (player != null) {
            player.method_7353(class_2561.method_43470("§c" + message.getString()), false);
        } else {
            System.out.println("[console] " + message.getString());
        }
    }
}
