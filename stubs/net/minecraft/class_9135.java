// Stand-in for Minecraft's PacketCodecs (intermediary class_9135).
package net.minecraft;

import java.util.Collection;
import java.util.function.IntFunction;

public final class class_9135 {
    public static final class_9139<class_9129, Boolean> field_48547 = class_9139.method_56438((v, buf) -> buf.writeBoolean(v), class_9129::readBoolean);
    public static final class_9139<class_9129, Integer> field_49675 = class_9139.method_56438((v, buf) -> buf.writeInt(v), class_9129::readInt);
    public static final class_9139<class_9129, String> field_48554 = class_9139.method_56438((v, buf) -> buf.writeString(v), class_9129::readString);
    public static final class_9139<class_9129, byte[]> field_48987 = class_9139.method_56438((v, buf) -> buf.writeByteArray(v), class_9129::readByteArray);

    /** A count, then each element. */
    public static <V, C extends Collection<V>> class_9139<class_9129, C> method_56376(IntFunction<C> factory, class_9139<class_9129, V> elementCodec) {
        return class_9139.method_56438((collection, buf) -> {
            // The count is a four-byte int, where the game writes it as a VarInt.
            buf.writeInt(collection.size());
            collection.forEach(element -> elementCodec.encode(buf, element));
        }, buf -> {
            int size = buf.readInt();
            C collection = factory.apply(size);
            for (int i = 0; i < size; i++) {
                collection.add(elementCodec.decode(buf));
            }
            return collection;
        });
    }
}
