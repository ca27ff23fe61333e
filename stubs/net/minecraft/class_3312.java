// Stand-in for Minecraft's UserCache (intermediary class_3312): profiles of players seen, kept in the world folder.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public class class_3312 {
    private final Map<UUID, GameProfile> profiles = new HashMap<>();
    private final Path file;

    /** Reads back the players saved in the file, if there is one. */
    public class_3312(Path file) {
        this.file = file;
        if (Files.exists(file)) {
            for (class_2520 element : class_2487.readCompressed(file).method_10554("players", 10)) {
                class_2487 player = (class_2487) element;
                method_14508(new GameProfile(player.method_25926("uuid"), player.method_10558("name")));
            }
        }
    }

    public void method_14508(GameProfile profile) {
        profiles.put(profile.getId(), profile);
    }

    public Optional<GameProfile> method_14512(UUID uuid) {
        return Optional.ofNullable(profiles.get(uuid));
    }

    /** Writes the uuid and name of each player seen. */
    public void save() {
        class_2499 players = new class_2499();
        for (GameProfile profile : profiles.values()) {
            class_2487 player = new class_2487();
            player.method_25927("uuid", profile.getId());
            player.method_10582("name", profile.getName());
            players.add(player);
        }
        class_2487 root = new class_2487();
        root.method_10566("players", players);
        // Saved as compressed NBT, unlike Minecraft, whose user cache is a JSON file.
        root.writeCompressed(file);
    }
}
