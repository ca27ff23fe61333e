// Stand-in for Minecraft's MinecraftServer: the three worlds, the player list, the user cache and the command dispatcher;
// saving writes each world's data and blocks and the user cache into the world folder.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_3218;
import net.minecraft.class_3312;
import net.minecraft.class_3324;
import net.minecraft.class_5321;

public class MinecraftServer {
    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final class_3324 playerManager = new class_3324();
    private final class_3312 userCache;
    private final CommandDispatcher<class_2168> commandDispatcher = new CommandDispatcher<>();

    /** The overworld keeps its data and blocks in the world folder, the others under dimensions/; the saved blocks are read back. */
    public MinecraftServer(Path worldDirectory) {
        worlds.put(class_1937.field_25179, new class_3218(this, class_1937.field_25179, worldDirectory));
        for (class_5321<class_1937> key : java.util.List.of(class_1937.field_25180, class_1937.field_25181)) {
            worlds.put(key, new class_3218(this, key, worldDirectory.resolve("dimensions/minecraft/" + key.method_29177().method_12832())));
        }
        worlds.values().forEach(class_3218::loadBlocks);
        userCache = new class_3312(worldDirectory.resolve("usercache.dat"));
    }

    public class_3218 method_3847(class_5321<class_1937> key) {
        return worlds.get(key);
    }

    public Iterable<class_3218> method_3738() {
        return worlds.values();
    }

    public class_3218 method_30002() {
        return worlds.get(class_1937.field_25179);
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public class_3312 method_3793() {
        return userCache;
    }

    public CommandDispatcher<class_2168> getCommandDispatcher() {
        return commandDispatcher;
    }

    /** Writes the saved data of every world that is marked dirty, the blocks of every world and the user cache. */
    public void save() {
        for (class_3218 world : worlds.values()) {
            world.method_17983().method_125();
            world.saveBlocks();
        }
        userCache.save();
    }
}
