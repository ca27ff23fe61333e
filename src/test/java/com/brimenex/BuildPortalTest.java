/*
 * Drives the server's handling of portal build requests through the Game harness and checks the
 * rules it keeps. Each test runs between Game.open and Game.close, sets up items, creative mode or
 * the player's position with Game.run, and sends a request either through Game.build or through
 * send with a hand-drawn grid. It then checks the captured output text, the blocks read back by
 * block, the obsidian left by obsidian, and the PortalManager and DestinationManager registries. A
 * refused request goes through refused, which also insists that nothing was constructed.
 */
package com.brimenex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brimenex.destination.Destination;
import com.brimenex.destination.DestinationManager;
import com.brimenex.networking.ModPackets;
import com.brimenex.portal.Portal;
import com.brimenex.portal.PortalManager;
import com.brimenex.portal.PortalType;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 8: the server builds a portal from the build request, and the rules it rests on. */
class BuildPortalTest {
    /**
     * A 4-wide, 5-tall ring drawn top row first: its 14 '#' cells form the frame, and the 2 by 3
     * hollow inside is closed off from the grid's border.
     */
    private static final String[] RING = {"####", "#..#", "#..#", "#..#", "####"};

    @BeforeEach
    void open() throws Exception {
        Game.open();
    }

    @AfterEach
    void close() {
        Game.close();
    }

    @Test
    void buildRequestPlacesChargesAndRegistersThePortal() {
        Game.run("give minecraft:obsidian 20", "/easyportal setDest home");
        // The eighth argument is the x of the bottom-left frame block; the frame rises from y 64
        // at z 0, which is how the loop below reads it back.
        String out = Game.build("Gate", "home", "Oneway", false, "", 0, false, 10, 0);
        assertTrue(out.contains("§aPortal 'Gate' constructed successfully! (6 blocks)"), out);
        // The 20 given minus 14 frame blocks leaves 6; the '(6 blocks)' in the message counts the
        // gateway cells, not the obsidian used.
        assertEquals(6, obsidian());
        for (int w = 0; w < 4; w++) {
            for (int h = 0; h < 5; h++) {
                // Border cells of the 4 by 5 box must be obsidian, and the 6 inner cells must be
                // gateway blocks carrying color:16711680, which is 0xFF0000 in decimal.
                boolean frame = w == 0 || w == 3 || h == 0 || h == 4;
                String block = block(10 + w, 64 + h);
                assertTrue(block.contains(frame ? "[block] minecraft:obsidian" : "easyportal:portal_gateway"), block);
                assertEquals(!frame, block.contains("color:16711680"), block);
            }
        }
        Portal portal = portal("Gate");
        // The portal's bounds cover only the gateway cells, one block in from the frame on each
        // side: x 11 to 12, y 65 to 67.
        assertEquals(new class_2338(11, 65, 0), portal.getMinPos());
        assertEquals(new class_2338(12, 67, 0), portal.getMaxPos());
        assertEquals("home", portal.getDestinationName());
        assertEquals(PortalType.ONEWAY, portal.getType());
        // Building also registers a destination with the portal's name and the SOURCE_PORTAL
        // source for its owner.
        assertTrue(DestinationManager.exists("Gate", Game.player().method_5667(), Destination.SOURCE_PORTAL));
    }

    @Test
    void badRequestsAreRefusedAndTakeNothing() {
        Game.run("give minecraft:obsidian 64");
        refused(Game.build("", "home", "Oneway", false, "", 0, false, 10, 0), "Portal name must be 1-32 characters!");
        refused(Game.build("x".repeat(33), "home", "Oneway", false, "", 0, false, 10, 0), "Portal name must be 1-32 characters!");
        refused(Game.build("a/b", "home", "Oneway", false, "", 0, false, 10, 0), "Portal name contains invalid characters!");
        refused(Game.build("gate", "home", "Oneway", true, "1".repeat(17), 0, false, 10, 0), "PIN must be 16 characters or fewer!");
        // A single empty row gives a zero-width grid, and a single row of 65 cells is refused as
        // well; both get the dimensions message.
        refused(send("gate", "minecraft:obsidian", 10, ""), "Invalid portal dimensions!");
        refused(send("gate", "minecraft:obsidian", 10, "#".repeat(65)), "Invalid portal dimensions!");
        refused(send("gate", "minecraft:nothing", 10, RING), "Invalid block in palette: minecraft:nothing");
        refused(send("gate", "minecraft:stick", 10, RING), "Invalid block in palette: minecraft:stick");
        // out of the placement's reach, or where the player may not build (beyond the world border)
        refused(Game.build("gate", "home", "Oneway", false, "", 0, false, 200, 0), "§cYou cannot build a portal there!");
        Game.run("tp 29999980.5 64 0.5");
        // The teleport puts the player right beside this target, so this second refusal cannot
        // come from distance.
        refused(Game.build("gate", "home", "Oneway", false, "", 0, false, 29999981, 0), "§cYou cannot build a portal there!");
        Game.run("tp 0.5 64 0.5");
        // No refused request may take obsidian, register a portal or place a block.
        assertEquals(64, obsidian());
        assertTrue(PortalManager.getAllPortals().isEmpty());
        assertTrue(block(10, 64).contains("minecraft:air"));

        // 8 characters plus 24 makes exactly 32, mixing letters, underscore, space, digit and
        // hyphen; the 16-character PIN is likewise the longest one accepted.
        String name = "Gate_ 9-" + "x".repeat(24);
        String out = Game.build(name, "home", "Oneway", true, "1".repeat(16), 0, false, 10, 0);
        assertTrue(out.contains("constructed successfully"), out);
        // An upper-case copy of an existing name is refused, so names are compared without case,
        // and the refusal places nothing at x 20.
        refused(Game.build(name.toUpperCase(), "home", "Oneway", false, "", 0, false, 20, 0), "already exists!");
        // 64 minus one ring of 14 leaves 50, so the duplicate took nothing.
        assertEquals(50, obsidian());
        assertTrue(block(20, 64).contains("minecraft:air"));
    }

    @Test
    void blocksAreCountedOverAllStacksAndCreativeTakesNone() {
        Game.run("give minecraft:obsidian 10");
        refused(Game.build("gate", "home", "Oneway", false, "", 0, false, 10, 0), "§cNot enough Obsidian! Need 14, have 10");
        assertTrue(block(10, 64).contains("minecraft:air"));
        // A second stack of 5 in slot 20 makes 15 in all, which is enough only if every stack is
        // counted; 15 minus 14 leaves 1.
        Game.player().method_31548().method_5447(20,
                new class_1799(class_7923.field_41178.method_10223(class_2960.method_60654("minecraft:obsidian")), 5));
        assertTrue(Game.build("gate", "home", "Oneway", false, "", 0, false, 10, 0).contains("constructed"));
        assertEquals(1, obsidian());

        // In creative mode the build still succeeds, but the count stays at 1.
        Game.player().setCreative(true);
        assertTrue(Game.build("free", "home", "Oneway", false, "", 0, false, 20, 0).contains("constructed"));
        assertEquals(1, obsidian());
    }

    @Test
    void onlyCellsClosedOffFromTheGridBorderBecomeGateway() {
        Game.player().setCreative(true);
        // A cup open at the top: its inside reaches the grid's border through open cells, so
        // nothing is enclosed and no gateway is placed.
        String out = send("cup", "minecraft:obsidian", 10, "#..#", "#..#", "#..#", "####");
        assertTrue(out.contains("constructed successfully! (0 blocks)"), out);
        assertTrue(block(11, 65).contains("minecraft:air"));

        // The gap in the top row joins the border, so (22, 68) stays air. The 3 by 2 hollow at y
        // 65 to 66, plus (21, 67) and (23, 67) beside the '#' at (22, 67), is closed off, which
        // makes 8 cells with bounds from (21, 65) to (23, 67).
        out = send("notch", "minecraft:obsidian", 20, "##.##", "#.#.#", "#...#", "#...#", "#####");
        assertTrue(out.contains("constructed successfully! (8 blocks)"), out);
        assertTrue(block(22, 68).contains("minecraft:air"));
        assertTrue(block(22, 67).contains("minecraft:obsidian"));
        assertTrue(block(21, 67).contains("easyportal:portal_gateway"));
        assertTrue(block(23, 67).contains("easyportal:portal_gateway"));
        assertEquals(new class_2338(21, 65, 0), portal("notch").getMinPos());
        assertEquals(new class_2338(23, 67, 0), portal("notch").getMaxPos());
    }

    @Test
    void linkingSharesThePinBothWaysAndRefusesATakenPortal() {
        // Creative mode means no obsidian is needed, and the player stands at x 40.5, among the
        // build sites from x 10 to 70.
        Game.player().setCreative(true);
        Game.run("tp 40.5 64 0.5");
        // 'a' links to nothing yet and is private with PIN 1234; 'b' names a's key, so it links
        // both ways and takes a's privacy and PIN.
        Game.build("a", "", "Link", true, "1234", 0, false, 10, 0);
        String out = Game.build("b", key("a"), "Link", false, "", 0, false, 20, 0);
        assertTrue(out.contains("§aBi-directionally linked with 'a'"), out);
        assertEquals(key("b"), portal("a").getDestinationName());
        assertEquals(key("a"), portal("b").getDestinationName());
        assertTrue(portal("b").isPrivate());
        assertEquals("1234", portal("b").getPassword());

        Game.build("c", "", "Link", false, "", 0, false, 30, 0);
        // This time the new portal carries the PIN, and the earlier public portal 'c' becomes
        // private with it, so the PIN is shared in either direction.
        Game.build("d", key("c"), "Link", true, "9999", 0, false, 40, 0);
        assertEquals(key("d"), portal("c").getDestinationName());
        assertTrue(portal("c").isPrivate());
        assertEquals("9999", portal("c").getPassword());

        Game.build("f", "", "Link", false, "", 0, false, 60, 0);
        Game.build("g", key("f"), "Link", false, "", 0, false, 70, 0);
        assertEquals(key("g"), portal("f").getDestinationName());
        assertFalse(portal("f").isPrivate() || portal("g").isPrivate());

        // 'a' is already linked, so 'e' is refused: it has no portal, no destination named 'e' and
        // no blocks at its site, and a's link is unchanged.
        refused(Game.build("e", key("a"), "Link", false, "", 0, false, 50, 0),
                "§cTarget portal '" + key("a") + "' is already linked to '" + key("b") + "'!");
        assertNull(portal("e"));
        assertFalse(DestinationManager.exists("e", Game.player().method_5667()));
        assertTrue(block(51, 65).contains("minecraft:air"));
        assertEquals(key("b"), portal("a").getDestinationName());

        // another player's private portal is not the player's to link, even by its key
        UUID other = UUID.randomUUID();
        // Registered directly for a random owner, private with a PIN; the player can build its key
        // but does not own it.
        PortalManager.createPortal(new Portal("hidden", "minecraft:overworld", new class_2338(81, 65, 0), new class_2338(82, 67, 0),
                "", "cyan", PortalType.LINK, other, true, "1234", 0, false), Game.player().method_51469());
        String hidden = PortalManager.makeKey(other, "hidden");
        refused(Game.build("h", hidden, "Link", false, "", 0, false, 50, 0), "§cYou do not have permission to link to 'hidden'!");
        assertNull(portal("h"));
        // The refusal leaves the hidden portal unlinked.
        assertEquals("", PortalManager.getPortal(hidden).getDestinationName());
    }

    private static void refused(String out, String message) {
        // The message is matched as a substring, so colour codes or names around it do not matter,
        // and any success text fails the check.
        assertTrue(out.contains(message), out);
        assertFalse(out.contains("constructed"), out);
    }

    private static String key(String name) {
        // Portal keys combine the player's method_5667 value and the name through
        // PortalManager.makeKey.
        return PortalManager.makeKey(Game.player().method_5667(), name);
    }

    private static Portal portal(String name) {
        return PortalManager.getPortal(key(name));
    }

    private static String block(int x, int y) {
        return Game.run("block " + x + " " + y + " 0");
    }

    /**
     * Sums obsidian over slots 0 to 35, so stacks split across slots, like the one put in slot 20,
     * count together.
     */
    private static int obsidian() {
        int count = 0;
        for (int i = 0; i < 36; i++) {
            class_1799 stack = Game.player().method_31548().method_5438(i);
            if (stack.method_7909() == class_7923.field_41178.method_10223(class_2960.method_60654("minecraft:obsidian"))) {
                count += stack.method_7947();
            }
        }
        return count;
    }

    /** Sends a build request for a grid drawn top row first ('#' = the block), bottom-left at (x, 64, 0). */
    private static String send(String name, String block, int x, String... rows) {
        // The grid is packed column by column with the bottom row first: cell (w, h) goes to index
        // w * height + h and reads rows[height - 1 - h]. For RING, w 1 and h 0 land at index 5 and
        // read the last row '####', which gives 1.
        int width = rows[0].length();
        byte[] grid = new byte[width * rows.length];
        for (int w = 0; w < width; w++) {
            for (int h = 0; h < rows.length; h++) {
                grid[w * rows.length + h] = (byte) (rows[rows.length - 1 - h].charAt(w) == '#' ? 1 : 0);
            }
        }
        // The server's replies are printed to System.out, so it is swapped for a buffer during the
        // send and restored in finally, even if send throws.
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true, StandardCharsets.UTF_8));
        try {
            // Every call targets 'home' with colour #FF0000, the Oneway type and a one-entry
            // palette holding the given block id; the other numbers and flags are fixed.
            ClientPlayNetworking.send(new ModPackets.BuildPortalPayload(name, "home", "#FF0000", new class_2338(x, 64, 0),
                    2, width, rows.length, grid, new ArrayList<>(List.of(block)), "Oneway", false, false, "", 0, false));
        } finally {
            System.setOut(out);
        }
        return captured.toString(StandardCharsets.UTF_8);
    }
}
