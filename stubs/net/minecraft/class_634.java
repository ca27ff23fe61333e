// Stand-in for Minecraft's ClientPlayNetworkHandler (intermediary class_634): the client's end of the loopback connection.
package net.minecraft;

public class class_634 {
    private final class_3222 serverPlayer;

    public class_634(class_3222 serverPlayer) {
        this.serverPlayer = serverPlayer;
    }

    /** The server's player at the other end. */
    public class_3222 serverPlayer() {
        return serverPlayer;
    }
}
