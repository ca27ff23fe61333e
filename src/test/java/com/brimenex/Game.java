package com.brimenex;

import com.brimenex.client.data.ClientPortalDataManager;
import com.brimenex.client.handler.PortalPlacementHandler;
import com.brimenex.destination.DestinationManager;
import com.brimenex.networking.ModPackets;
import com.brimenex.portal.PortalManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.client.main.Main;

/**
 * Test harness: starts the stand-in game once per JVM (the mod's entrypoints run once)
 * and opens a fresh world in a temporary folder for each test.
 */
public final class Game {
    /**
     * gameDir is set once per JVM. worldDir is replaced on each open and reused by reopen.
     */
    private static Path gameDir;
    private static Path worldDir;

    public static void open() throws Exception {
        // A null gameDir means the game has not been launched in this JVM yet.
        if (gameDir == null) {
            gameDir = Files.createTempDirectory("easyportal");
            Main.launch(gameDir);
        }
        // These managers are static and outlive a world, so they are emptied before each new one.
        PortalManager.clear();
        DestinationManager.clear();
        ClientPortalDataManager.invalidate();
        ClientPortalDataManager.invalidateDestinations();
        // Each test gets its own world folder inside the game folder.
        worldDir = Files.createTempDirectory(gameDir, "world");
        Main.openWorld(worldDir, "Steve");
    }

    /** Leaves the world and comes back, as a player restarting the game does. */
    public static void reopen() {
        Main.closeWorld();
        Main.openWorld(worldDir, "Steve");
    }

    public static void close() {
        // Placement state is static, so a test that ends mid-placement would otherwise hand it to
        // the next test.
        if (PortalPlacementHandler.isPlacing()) {
            PortalPlacementHandler.cancel();
        }
        Main.closeWorld();
    }

    public static Path gameDir() {
        return gameDir;
    }

    public static class_3222 player() {
        return Main.player();
    }

    public static class_310 client() {
        return class_310.method_1551();
    }

    /** Runs the player's input lines and returns what the game printed meanwhile. */
    public static String run(String... lines) {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // The stream auto-flushes and uses UTF-8, so the section signs and dashes in chat text
        // survive the capture.
        System.setOut(new PrintStream(captured, true, StandardCharsets.UTF_8));
        try {
            for (String line : lines) {
                Main.execute(line);
            }
        } finally {
            // System.out is restored in finally, so one failing line does not swallow output for
            // the rest of the run.
            System.setOut(out);
        }
        String text = captured.toString(StandardCharsets.UTF_8);
        // The captured text is echoed so it still shows in the test log.
        out.print(text);
        return text;
    }

    /**
     * Sends the build request the placement sends: a 4 wide, 5 high ring of obsidian with its
     * bottom-left corner at x, 64, z, facing north, so the interior is x+1..x+2, 65..67, z.
     */
    public static String build(String name, String destination, String type, boolean isPrivate, String pin,
                               int cooldown, boolean allowNonPlayers, int x, int z) {
        byte[] grid = new byte[4 * 5];
        for (int w = 0; w < 4; w++) {
            for (int h = 0; h < 5; h++) {
                // The grid is column-major with 5 entries per column, at index w*5+h. Border cells
                // are 1, so cell w=1, h=2 at index 7 stays 0.
                grid[w * 5 + h] = (byte) (w == 0 || w == 3 || h == 0 || h == 4 ? 1 : 0);
            }
        }
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true, StandardCharsets.UTF_8));
        try {
            // #FF0000 is the colour the overlay check in TeleportTest expects.
            ClientPlayNetworking.send(new ModPackets.BuildPortalPayload(name, destination, "#FF0000", new class_2338(x, 64, z),
                    2, 4, 5, grid, new ArrayList<>(List.of("minecraft:obsidian")), type, false, isPrivate, pin, cooldown, allowNonPlayers));
        } finally {
            System.setOut(out);
        }
        // Unlike run, build does not echo what it captured.
        return captured.toString(StandardCharsets.UTF_8);
    }
}
