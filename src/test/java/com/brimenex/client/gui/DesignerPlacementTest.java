/*
 * Tests the Portal Designer screen and the placement mode it starts by scripting keys, clicks at
 * screen coordinates and typing through Game.run, then checking the text that is drawn. The
 * designer keeps its settings in static fields of CustomPortalGUI. Setup resets them so one test's
 * design cannot leak into the next, but within a test they persist. Setup also records home and
 * stands the player at 20.5 64 20.5 with angles 0 and 60, which fixes where placement lands. One
 * test drives GUI directly and measures the vertical gap it leaves.
 */
package com.brimenex.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brimenex.Game;
import com.brimenex.client.data.ClientPortalDataManager;
import com.brimenex.client.gui.math.Vec2;
import com.brimenex.client.handler.PortalPlacementHandler;
import com.brimenex.portal.PortalManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_332;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 6 and 7: the Portal Designer and the placement it starts. */
class DesignerPlacementTest {
    @BeforeEach
    void open() throws Exception {
        Game.open();
        CustomPortalGUI.grid = new String[CustomPortalGUI.GRID_W][CustomPortalGUI.GRID_H];
        CustomPortalGUI.portalName.value = "";
        CustomPortalGUI.portalType.value = 0;
        CustomPortalGUI.destinationIndex.value = 0;
        CustomPortalGUI.portalPrivate.value = false;
        CustomPortalGUI.portalPin.value = "";
        CustomPortalGUI.portalCooldown.value = 0;
        CustomPortalGUI.allowNonPlayers.value = false;
        CustomPortalGUI.selectedBlockId = "";
        CustomPortalGUI.selectedBlockName = "";
        Game.run("/easyportal setDest home", "tp 20.5 64 20.5 0 60");
    }

    @AfterEach
    void close() {
        Game.close();
    }

    /** Opens the designer and paints a 4 x 5 ring on the grid (14 cells). */
    private static String design(String... then) {
        // Each ring cell becomes a click at 19 + 19.125 per column and 78 + 19.125 per row,
        // rounded; for example, column 3, row 4 gives 76.375 and 154.5, so the click is at 76 155.
        List<String> lines = new ArrayList<>(List.of("key 344", "click 560 38"));
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 5; y++) {
                if (x == 0 || x == 3 || y == 0 || y == 4) {
                    // Border cells only: 2 * 5 + 2 * 2 = 14, the count that placement later
                    // requires.
                    lines.add("click " + Math.round(19 + 19.125 * x) + " " + Math.round(78 + 19.125 * y));
                }
            }
        }
        // The extra lines run after the painting in the same call, so one output holds all of it.
        lines.addAll(List.of(then));
        return Game.run(lines.toArray(new String[0]));
    }

    @Test
    void designerPlacesTheDesignedPortalWhereThePlayerLooks() {
        Game.run("give minecraft:obsidian 64");
        String designer = design("click 405 244", "click 450 283", "type 1234", "click 500 336", "click 405 374",
                "click 450 80", "type gate", "screen");
        assertTrue(designer.contains("[screen] Portal Designer") && designer.contains("home (overworld)"), designer);
        // The scripted clicks set a 28-second cooldown and entity passage, and both are checked
        // again on the built portal.
        assertTrue(designer.contains("##pcooldown: 28") && designer.contains("All entities can teleport."), designer);

        String placing = Game.run("click 514 452", "screen");
        // Confirming closes the designer and starts placement, with a chat prompt and HUD
        // controls.
        assertTrue(placing.contains("[screen] none") && placing.contains("right-click§a to place"), placing);
        assertTrue(PortalPlacementHandler.isPlacing());
        assertTrue(placing.contains("[hud] Right-Click: Build | R: Rotate | Left-Click: Cancel | Middle-Click: Vertical"), placing);
        assertTrue(placing.contains("Controls:") && placing.contains("§bR §7- Rotate Portal"), placing);

        // The rotation has to come before use, because use builds the portal and ends placement.
        String built = Game.run("key 82", "use");
        assertTrue(built.contains("[chat] §aPortal 'gate' constructed successfully!"), built);
        assertFalse(PortalPlacementHandler.isPlacing());
        com.brimenex.portal.Portal gate = PortalManager.getPortal(PortalManager.makeKey(Game.player().method_5667(), "gate"));
        // Every designer setting must reach the stored portal.
        assertEquals(List.of("home", "1234", 28, true), List.of(gate.getDestinationName(), gate.getPassword(), gate.getCooldownSeconds(), gate.allowsNonPlayers()));
        // rotated by R: the ring stands along z on the block in front of the player
        assertEquals(List.of(20, 65, 21, 20, 67, 22), List.of(gate.getMinPos().method_10263(), gate.getMinPos().method_10264(),
                gate.getMinPos().method_10260(), gate.getMaxPos().method_10263(), gate.getMaxPos().method_10264(), gate.getMaxPos().method_10260()));
    }

    @Test
    void designerRefusesIncompleteDesignsAndListsOnlyBlockItems() {
        Game.run("give minecraft:obsidian 14");
        Game.build("lnk", "", "Link", true, "9999", 0, false, 40, 40);
        // Building is tried twice, first with no name and then with no frame block, and both
        // attempts are refused in chat.
        String refusals = Game.run("key 344", "click 560 38", "click 514 416", "click 450 80", "type gate", "click 514 416",
                "click 450 210", "screen", "click 520 114", "click 470 133", "click 520 151", "screen");
        assertTrue(ClientPortalDataManager.hasDestinationData());
        assertTrue(refusals.contains("[chat] §cPlease enter a portal name!"), refusals);
        assertTrue(refusals.contains("[chat] §cPlease select a frame block!") && refusals.contains("Empty inventory."), refusals);
        // Only the text after the last Bidirectional Link heading is checked, so the list is the
        // last one drawn: it offers portals but not the destination home.
        String links = refusals.substring(refusals.lastIndexOf("Bidirectional Link"));
        assertTrue(links.contains("None (Unlinked)") && links.contains("lnk (overworld)") && !links.contains("home ("), links);

        // A bare item with no block is added to show that the block list skips it.
        Game.player().method_31548().method_7394(new class_1799(new class_1792(), 1));
        String blocks = Game.run("key 256", "give minecraft:obsidian 64", "give minecraft:glass 5", "key 344", "click 560 38",
                "click 450 210", "click 430 233", "screen", "click 19 78", "click 38 78", "click 38 78 1");
        // Only obsidian and glass are listed, in that order.
        assertEquals(List.of("minecraft:obsidian", "minecraft:glass"), List.copyOf(CustomPortalGUI.inventoryBlocks.values()));
        assertTrue(blocks.contains("ACTIVE BRUSH: GLASS"), blocks);
        // The click at 19 78 paints cell 0,0 with glass; cell 1,0 is painted at 38 78 and then
        // cleared by the click carrying the extra 1.
        assertEquals("minecraft:glass", CustomPortalGUI.grid[0][0]);
        assertNull(CustomPortalGUI.grid[1][0]);

        String pin = Game.run("click 450 210", "click 405 244", "click 514 452");
        // A private portal with no PIN is refused, and the designer stays open.
        assertTrue(pin.contains("[chat] §cPrivate portals require a PIN!") && !pin.contains("[screen] none"), pin);
        assertFalse(PortalPlacementHandler.isPlacing());
    }

    @Test
    void itemButtonsStartTheirLineOnceAndTheNextWidgetGoesBelowThem() {
        GUI gui = new GUI();
        class_332 context = new class_332(Game.client());
        gui.init(context);
        gui.begin(new Vec2(0, 0), new Vec2(300, 200), "Test", 0, 0);
        gui.Text("above", GUI.Alignment.LEFT);
        gui.ItemButton("minecraft:obsidian", 16.0f, false);
        // SameLine keeps the second button on the first one's row, so the text below drops by one
        // button height, not two.
        gui.SameLine();
        gui.ItemButton("minecraft:glass", 16.0f, false);
        gui.Text("below", GUI.Alignment.LEFT);
        gui.end();
        // text 9 high, gap 5, buttons 16 + 2 * 2 high, gap 5
        int size = context.texts.size();
        assertEquals(9 + 5 + 20 + 5, context.texts.get(size - 1).y() - context.texts.get(size - 2).y(), context.texts.toString());
    }

    @Test
    void placementShortOfBlocksShowsRequirementsAndLeftClickCancels() {
        Game.run("give minecraft:obsidian 10");
        String shortOf = design("click 450 80", "type gate", "click 514 416", "screen");
        // 14 blocks are needed and only 10 are held, so placement shows the shortfall instead of
        // building.
        assertTrue(shortOf.contains("[hud] §cNot enough blocks! Left-click to cancel."), shortOf);
        assertTrue(shortOf.contains("Required Blocks:") && shortOf.contains("§cObsidian 10/14"), shortOf);

        // A left click cancels placement, clears the requirement list and builds nothing.
        String canceled = Game.run("attack", "screen");
        assertTrue(canceled.contains("[hud] Portal creation canceled") && !canceled.contains("Required Blocks:"), canceled);
        assertFalse(PortalPlacementHandler.isPlacing());
        assertTrue(PortalManager.getAllPortals().isEmpty());

        // With 4 more obsidian, 14 in all, the reopened designer still holds the name and grid
        // from above; pick switches to floor mode before use builds.
        String flat = Game.run("give minecraft:obsidian 4", "key 344", "click 560 38", "click 514 416", "pick", "use");
        assertTrue(flat.contains("[hud] Mode: Horizontal (Floor)") && flat.contains("constructed successfully"), flat);
        com.brimenex.portal.Portal gate = PortalManager.getAllPortals().iterator().next();
        // A floor portal lies within a single y level.
        assertEquals(gate.getMinPos().method_10264(), gate.getMaxPos().method_10264());
    }
}
