// Stand-in for Minecraft's ClientPlayerEntity (intermediary class_746): mirrors the server player (same inventory, position and look).
package net.minecraft;

/**
 * Inventory, position and look come from the server player, not a synced copy.
 */
public class class_746 extends class_1657 {
    private final class_3222 serverPlayer;
    private final class_638 clientWorld;

    public class_746(class_638 clientWorld, class_3222 serverPlayer) {
        super(clientWorld, serverPlayer.method_7334());
        this.serverPlayer = serverPlayer;
        this.clientWorld = clientWorld;
    }

    @Override public class_1937 method_37908() { return clientWorld; }
    @Override public class_1661 method_31548() { return serverPlayer.method_31548(); }
    @Override public class_243 method_19538() { return serverPlayer.method_19538(); }
    @Override public float method_36454() { return serverPlayer.method_36454(); }
    @Override public float method_36455() { return serverPlayer.method_36455(); }
}
