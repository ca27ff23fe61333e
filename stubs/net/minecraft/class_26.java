// Stand-in for Minecraft's PersistentStateManager (intermediary class_26): loads data/<id>.dat on first use, saves dirty states.
package net.minecraft;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/**
 * This keeps each loaded state by its id until saved; each state is written as a root holding only
 * "data", while the game also records a data version beside it.
 */
public class class_26 {
    private final Map<String, class_18> loaded = new HashMap<>();
    private final Path directory;

    public class_26(Path directory) {
        this.directory = directory;
    }

    @SuppressWarnings("unchecked")
    public <T extends class_18> T method_17924(class_18.class_8645<T> type, String id) {
        class_18 state = loaded.get(id);
        if (state == null) {
            Path file = directory.resolve(id + ".dat");
            if (Files.exists(file)) {
                state = type.deserializer().apply(class_2487.readCompressed(file).method_10562("data"), null);
            } else {
                state = type.constructor().get();
            }
            loaded.put(id, state);
        }
        return (T) state;
    }

    public void method_125() {
        for (Map.Entry<String, class_18> entry : loaded.entrySet()) {
            if (!entry.getValue().method_79()) continue;
            class_2487 root = new class_2487();
            root.method_10566("data", entry.getValue().method_75(new class_2487(), null));
            root.writeCompressed(directory.resolve(entry.getKey() + ".dat"));
            entry.getValue().method_78(false);
        }
    }
}
