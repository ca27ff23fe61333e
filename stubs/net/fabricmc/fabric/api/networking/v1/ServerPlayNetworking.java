// Stand-in for Fabric API's ServerPlayNetworking: server receivers, and sending to the client over the loopback connection.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

public final class ServerPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** Sends to the player's client when it is the one connected. */
    public static void send(class_3222 player, class_8710 payload) {
        class_8710 received = PayloadTypeRegistry.toClient(payload);
        class_310 client = class_310.method_1551();
        if (client.method_1562() != null && client.method_1562().serverPlayer() == player) {
            ClientPlayNetworking.receive(received);
        }
    }

    /** A payload from the client arrives at the receiver for its id; the context's player is the sender. */
    @SuppressWarnings("unchecked")
    public static void receive(class_3222 sender, class_8710 payload) {
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479().id());
        if (handler != null) {
            handler.receive(PayloadTypeRegistry.toServer(payload), new Context(sender));
        }
    }

    public record Context(class_3222 player) {
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }
}
