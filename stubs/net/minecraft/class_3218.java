// Stand-in for Minecraft's ServerWorld (intermediary class_3218): the server's world with its entities and saved data;
// its blocks and block entities are kept in blocks.dat in its folder.
package net.minecraft;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private final class_26 persistentStateManager;
    private final Path blocksFile;
    final List<class_1297> entities = new ArrayList<>();

    /** The world's folder holds its saved data in data/ and its blocks in blocks.dat. */
    public class_3218(MinecraftServer server, class_5321<class_1937> registryKey, Path directory) {
        super(false, registryKey);
        this.server = server;
        this.persistentStateManager = new class_26(directory.resolve("data"));
        // The game keeps blocks in the region files of its chunks; this world keeps all of them in
        // one blocks.dat.
        this.blocksFile = directory.resolve("blocks.dat");
    }

    /** Writes each block set in this world (position, block id, property values) with its block entity's NBT. */
    public void saveBlocks() {
        class_2499 list = new class_2499();
        for (Map.Entry<class_2338, class_2680> entry : blocks.entrySet()) {
            class_2487 block = new class_2487();
            block.method_10569("x", entry.getKey().method_10263());
            block.method_10569("y", entry.getKey().method_10264());
            block.method_10569("z", entry.getKey().method_10260());
            block.method_10582("id", class_7923.field_41175.method_10221(entry.getValue().method_26204()).toString());
            class_2487 properties = new class_2487();
            entry.getValue().values.forEach((property, value) -> properties.method_10582(property.name(), value.toString()));
            block.method_10566("properties", properties);
            class_2586 blockEntity = method_8321(entry.getKey());
            if (blockEntity != null) {
                block.method_10566("blockEntity", blockEntity.method_38244(null));
            }
            list.add(block);
        }
        class_2487 root = new class_2487();
        root.method_10566("blocks", list);
        root.writeCompressed(blocksFile);
    }

    /** Reads the saved blocks back: sets each state, then hands its block entity the NBT, as loading a chunk does. */
    public void loadBlocks() {
        if (!Files.exists(blocksFile)) return;
        for (class_2520 element : class_2487.readCompressed(blocksFile).method_10554("blocks", 10)) {
            class_2487 block = (class_2487) element;
            class_2338 pos = new class_2338(block.method_10550("x"), block.method_10550("y"), block.method_10550("z"));
            class_2680 state = class_7923.field_41175.method_10223(class_2960.method_60654(block.method_10558("id"))).method_9564();
            for (class_2754<?> property : state.values.keySet()) {
                state = withValue(state, property, block.method_10562("properties").method_10558(property.name()));
            }
            method_8501(pos, state);
            class_2586 blockEntity = method_8321(pos);
            if (blockEntity != null && block.method_10545("blockEntity")) {
                blockEntity.method_58690(block.method_10562("blockEntity"), null);
            }
        }
    }

    private static <T extends Comparable<T>> class_2680 withValue(class_2680 state, class_2754<T> property, String name) {
        for (T value : property.values()) {
            if (value.toString().equals(name)) return state.method_11657(property, value);
        }
        return state;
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
        // This always adds the entity and returns true, while the game refuses and returns false
        // for an entity whose UUID is already in the world.
        entity.world = this;
        return entities.add(entity);
    }

    public int method_14199(class_2394 effect, double x, double y, double z, int count, double deltaX, double deltaY, double deltaZ, double speed) {
        // Nothing is sent and 0 comes back, where the game returns the number of players it sent
        // the particles to.
        return 0;
    }

    public void method_43128(class_1657 except, double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch) {
    }
}
