// Stand-in for Fabric Loader's FabricLoader: the game and config folders.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.nio.file.Paths;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private Path gameDir = Paths.get("run");

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    /** Called by the stand-in game before the mod loads. */
    public void setGameDir(Path dir) {
        this.gameDir = dir;
    }
}
