// Stand-in for Minecraft's ServerWorld (intermediary class_3218): the server's world with its entities and saved data.
package net.minecraft;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private final class_26 persistentStateManager;
    final List<class_1297> entities = new ArrayList<>();

    public class_3218(MinecraftServer server, class_5321<class_1937> registryKey, Path dataDirectory) {
        super(false, registryKey);
        this.server = server;
        this.persistentStateManager = new class_26(dataDirectory);
    }

    @Override
    public MinecraftServer method_8503() {
        return server;
    }

    public class_26 method_17983() {
        return persistentStateManager;
    }

    public Iterable<class_1297> method_27909() {
        return new ArrayList<>(entities);
    }

    public boolean method_8649(class_1297 entity) {
        entity.world = this;
        return entities.add(entity);
    }

    public int method_14199(class_2394 effect, double x, double y, double z, int count, double deltaX, double deltaY, double deltaZ, double speed) {
        return 0;
    }

    public void method_43128(class_1657 except, double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch) {
    }
}
