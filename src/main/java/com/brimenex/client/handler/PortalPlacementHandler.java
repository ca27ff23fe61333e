/*
 * Runs a client-side mode for placing a portal built from a grid of block ids. startPlacement
 * loads the grid and portal settings into static fields. tick and onUseBlock turn clicks into
 * confirm, cancel or axis toggle. Each frame, onRenderWorld raycasts from the camera, tallies the
 * inventory against the grid and draws a preview. confirmPlacement works out where grid[0][0]
 * goes, packs the grid into palette indices and sends one build payload. All state is static, so
 * one placement is active at a time, and the HUD methods read missingBlockLines as last set by
 * onRenderWorld.
 */
package com.brimenex.client.handler;

import com.brimenex.networking.ModPackets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_776;
import net.minecraft.class_7923;

@Environment(EnvType.CLIENT)
public class PortalPlacementHandler {

    /**
     * Gates every handler below; startPlacement sets it and cancel or a successful
     * confirmPlacement clears it.
     */
    private static boolean isPlacing = false;
    private static String currentName;
    private static String currentDest;
    private static String currentColor;
    /**
     * Indexed [x][y]: the outer array runs along the grid's right axis and the inner along its up
     * axis. A null or empty string marks an empty cell.
     */
    private static String[][] currentGrid;
    private static int gridWidth;
    private static int gridHeight;
    private static class_1799 currentBlockStack = class_1799.field_8037;
    private static String currentType = "OneWay";
    private static boolean isHorizontal = false; // Default to Vertical
    private static boolean isPrivate = false;
    private static String password = "";
    private static int cooldownSeconds = 0;
    private static boolean allowNonPlayers = false;
    private static class_2350 currentFacing = class_2350.field_11043;
    /**
     * Requirement lines for the left-side HUD, rebuilt every rendered frame; null means the
     * inventory covers the grid.
     */
    private static List<String> missingBlockLines = null;

    /**
     * The grid must have at least one column, since gridHeight is read from grid[0], and every
     * column is assumed to be that long. missingBlockLines and currentFacing carry over from any
     * earlier session unless a player is present to reset the facing.
     */
    public static void startPlacement(String name, String dest, String color, String[][] grid, class_1799 blockStack,
            String blockId, String type, boolean isPrivatePortal, String portalPassword, int portalCooldownSeconds,
            boolean portalAllowNonPlayers) {
        currentName = name;
        currentDest = dest;
        currentColor = color;
        currentGrid = grid;
        // Width is the outer length and height the inner one; the flat index in confirmPlacement
        // relies on this.
        gridWidth = grid.length;
        gridHeight = grid[0].length;
        currentBlockStack = blockStack;
        currentType = type;
        isPlacing = true;
        isHorizontal = false; // Reset to Vertical default
        isPrivate = isPrivatePortal;
        password = portalPassword;
        cooldownSeconds = portalCooldownSeconds;
        allowNonPlayers = portalAllowNonPlayers;

        // Initial facing: opposite of the player's horizontal facing
        class_310 client = class_310.method_1551();
        if (client.field_1724 != null) {
            // If no player is present, the facing from the previous session is kept.
            currentFacing = client.field_1724.method_5735().method_10153();
        }
    }

    /**
     * Does nothing when not placing, so it never posts the canceled message twice.
     */
    public static void cancel() {
        if (isPlacing) {
            isPlacing = false;
            missingBlockLines = null;
            class_310.method_1551().field_1705.method_1758(class_2561.method_43470("Portal creation canceled"), false);
        }
    }

    /**
     * Four calls bring the facing back to where it started. Both the preview and the build read
     * currentFacing, so a rotation shows on the next frame.
     */
    public static void rotate() {
        currentFacing = currentFacing.method_10170();
    }

    public static void toggleAxis() {
        isHorizontal = !isHorizontal;
        class_310.method_1551().field_1705.method_1758(
                class_2561.method_43470(isHorizontal ? "Mode: Horizontal (Floor)" : "Mode: Vertical (Wall)"), false);
    }

    public static boolean isPlacing() {
        return isPlacing;
    }

    /**
     * At most one action runs per tick, checked in a fixed order: confirm, then cancel, then axis
     * toggle. A confirm press therefore hides a cancel pressed in the same tick.
     */
    public static void tick(class_310 client) {
        if (!isPlacing)
            return;

        if (client.field_1690.field_1904.method_1436()) {
            // Reading the binding until it returns false empties the queued presses, so several
            // clicks in one tick trigger the action once and don't spill into later ticks.
            while (client.field_1690.field_1904.method_1436()) {
                // Drain clicks
            }
            confirmPlacement();
        } else if (client.field_1690.field_1886.method_1436()) {
            while (client.field_1690.field_1886.method_1436()) {
                // Drain clicks
            }
            cancel();
        } else if (client.field_1690.field_1871.method_1436()) {
            while (client.field_1690.field_1871.method_1436()) {
                // Drain clicks
            }
            toggleAxis();
        }
    }

    /**
     * The hit result passed in is ignored; confirmPlacement raycasts on its own to find the
     * anchor. Only the one hand constant checked here confirms, and every other case returns the
     * other result.
     */
    public static class_1269 onUseBlock(class_1657 player,
            class_1937 world, class_1268 hand,
            class_3965 hitResult) {
        if (isPlacing && hand == class_1268.field_5808) {
            // Treat Right Click as Confirm
            confirmPlacement();
            return class_1269.field_5812;
        }
        return class_1269.field_5811;
    }

    /**
     * Casts from the player's position at partial tick 1.0 along the look vector, reaching
     * maxDistance blocks. For example, with maxDistance 50 and a look vector of (0, -1, 0), the
     * end point is 50 blocks straight below. Returns null when there is no player or world, which
     * every caller treats as no hit.
     */
    private static class_239 raycast(class_310 client, double maxDistance) {
        if (client.field_1724 == null || client.field_1687 == null)
            return null;

        class_243 cameraPos = client.field_1724.method_5836(1.0f);
        class_243 rotation = client.field_1724.method_5828(1.0f);
        class_243 endPos = cameraPos.method_1031(rotation.field_1352 * maxDistance, rotation.field_1351 * maxDistance,
                rotation.field_1350 * maxDistance);

        return client.field_1687.method_17742(
                new class_3959(cameraPos, endPos, class_3959.class_3960.field_17559, class_3959.class_242.field_1348,
                        client.field_1724));
    }

    public static void onRenderWorld(WorldRenderContext context) {
        if (!isPlacing || currentGrid == null)
            return;

        class_310 client = class_310.method_1551();
        if (client.field_1724 == null)
            return;

        class_239 hit = raycast(client, 50.0);
        if (hit == null || hit.method_17783() != class_239.class_240.field_1332)
            return;

        class_3965 blockHit = (class_3965) hit;
        // The preview is anchored on the block next to the hit face, not the hit block itself,
        // matching the anchor in confirmPlacement.
        class_2338 targetPos = blockHit.method_17777().method_10093(blockHit.method_17780());

        // Check Material Requirements for All Blocks
        Map<class_1792, Integer> requirements = new HashMap<>();
        // Counts how many cells use each item, resolved from its id. For example, a grid with six
        // cells of one id and two of another gives a map of 6 and 2. Ids that resolve to the
        // excluded default item are left out of the tally.
        for (String[] row : currentGrid) {
            for (String id : row) {
                if (id != null && !id.isEmpty()) {
                    class_1792 item = class_7923.field_41178
                            .method_10223(class_2960.method_12829(id));
                    if (item != class_1802.field_8162) {
                        requirements.merge(item, 1, Integer::sum);
                    }
                }
            }
        }

        boolean hasEnough = true;
        List<String> reqLines = new ArrayList<>();
        for (Map.Entry<class_1792, Integer> entry : requirements.entrySet()) {
            class_1792 item = entry.getKey();
            int needed = entry.getValue();
            int count = 0;
            // Sums stack sizes of the item over every inventory slot, so split stacks add up; 40
            // in one slot and 30 in another count as 70.
            for (int i = 0; i < client.field_1724.method_31548().method_5439(); i++) {
                class_1799 s = client.field_1724.method_31548().method_5438(i);
                if (s.method_7909() == item) {
                    count += s.method_7947();
                }
            }
            if (count < needed) {
                hasEnough = false;
            }

            // Every required item gets a line, met or not. Only the prefix, chosen by count
            // against needed, marks which ones fall short.
            String color = (count >= needed) ? "§a" : "§c";
            reqLines.add(color + item.method_7848().getString() + " " + count + "/" + needed);
        }

        if (!hasEnough) {
            client.field_1705.method_1758(
                    class_2561.method_43470("§cNot enough blocks! Left-click to cancel."), false);
            // Publishes the full list for renderBlockRequirements, which draws only while this is
            // non-null and non-empty.
            missingBlockLines = reqLines;
        } else {
            String mode = isHorizontal ? "Horizontal" : "Vertical";
            client.field_1705.method_1758(
                    class_2561.method_43470("Right-Click: Build | R: Rotate | Left-Click: Cancel | Middle-Click: " + mode),
                    false);
            missingBlockLines = null;
        }

        // Render Ghost
        renderGhost(context, targetPos);
    }

    /**
     * Returns true only when a block was hit and the payload was sent. On a miss it returns false
     * and placement stays active.
     */
    public static boolean confirmPlacement() {
        if (!isPlacing)
            return false;

        class_310 client = class_310.method_1551();
        class_239 hit = raycast(client, 50.0);

        if (hit != null && hit.method_17783() == class_239.class_240.field_1332) {
            class_3965 blockHit = (class_3965) hit;
            class_2338 anchorPos = blockHit.method_17777().method_10093(blockHit.method_17780());

            // Calculate Shift
            // We want to perform the shift such that the Bottom-Center lands on anchorPos
            int minX = gridWidth, maxX = -1;
            int minY = gridHeight;
            boolean found = false;

            // Finds the bounding columns and the lowest row of filled cells. An all-empty grid
            // falls back to zeros, so the origin becomes the anchor itself.
            for (int x = 0; x < gridWidth; x++) {
                for (int y = 0; y < gridHeight; y++) {
                    if (currentGrid[x][y] != null && !currentGrid[x][y].isEmpty()) {
                        if (x < minX)
                            minX = x;
                        if (x > maxX)
                            maxX = x;
                        if (y < minY)
                            minY = y;
                        found = true;
                    }
                }
            }

            if (!found) {
                minX = 0;
                maxX = 0;
                minY = 0;
            }

            // Picks the middle filled column, rounding down, and the lowest filled row, so that
            // cell lands on the anchor. For example, filled columns 1 to 4 from row 2 give shiftX
            // 1 + 3/2 = 2 and shiftY 2, which puts grid[2][2] on anchorPos.
            int shiftX = minX + (maxX - minX) / 2; // Center X
            int shiftY = minY; // Bottom Y

            // Local Axes (Relative to Facing)
            // Right Axis: 90 degrees CW from Facing
            class_2350 right = currentFacing.method_10170();
            // Up Axis: If Horizontal, use Facing. If Vertical, use Up.
            class_2350 gridUp = isHorizontal ? currentFacing : class_2350.field_11036;

            // Origin is the position of grid[0][0]: anchorPos moved back by shiftX along Right and shiftY along Up.
            class_2338 origin = anchorPos.method_10079(right.method_10153(), shiftX)
                    .method_10079(gridUp.method_10153(), shiftY);

            // Send Packet
            int size = gridWidth * gridHeight;
            // The flat layout is column-major at x * gridHeight + y. With gridHeight 5, cell x=2,
            // y=3 goes to index 13.
            byte[] gridFlat = new byte[size];
            ArrayList<String> palette = new ArrayList<>();

            // Populate Palette and Flat Grid
            for (int x = 0; x < gridWidth; x++) {
                for (int y = 0; y < gridHeight; y++) {
                    String id = currentGrid[x][y];
                    if (id == null || id.isEmpty()) {
                        gridFlat[x * gridHeight + y] = 0; // Air
                    } else {
                        // The palette keeps ids in order of first appearance. Byte value 0 means
                        // an empty cell, so entries are numbered from 1: the first id seen is 1,
                        // the next new id is 2, and so on.
                        if (!palette.contains(id)) {
                            palette.add(id);
                        }
                        int palId = palette.indexOf(id) + 1; // 1-based index for palette
                        gridFlat[x * gridHeight + y] = (byte) palId;
                    }
                }
            }

            // The facing is sent as its name string, alongside the origin, the dimensions and the
            // flattened grid, so the receiver can rebuild the cell positions from these.
            ClientPlayNetworking.send(new ModPackets.BuildPortalPayload(
                    currentName, currentDest, currentColor, origin, currentFacing.method_10146(), gridWidth, gridHeight,
                    gridFlat, palette, currentType, isHorizontal, isPrivate, password, cooldownSeconds, allowNonPlayers));

            // Clearing the flag ends placement before the build is confirmed; any later feedback
            // must come from elsewhere.
            isPlacing = false;
            missingBlockLines = null;
            client.field_1705.method_1758(class_2561.method_43470("Building portal..."), false);
            return true;
        }
        return false;
    }

    /**
     * Repeats the origin math from confirmPlacement on the same grid. The two must stay in step,
     * or the preview and the built portal will not line up.
     */
    private static void renderGhost(WorldRenderContext context,
            class_2338 pos) {
        class_4587 matrices = context.matrixStack();
        class_4597 consumers = context.consumers();

        // Without a buffer source there is nothing to draw into, so the whole preview is skipped.
        if (consumers == null)
            return;

        // Block positions are translated relative to the camera, because the matrix stack here is
        // in camera space.
        class_243 cameraPos = context.camera().method_19326();

        // Re-calculate Shift for rendering too (Center-Bottom Logic)
        int minX = gridWidth, maxX = -1;
        int minY = gridHeight;
        boolean found = false;

        for (int x = 0; x < gridWidth; x++) {
            for (int y = 0; y < gridHeight; y++) {
                if (currentGrid[x][y] != null && !currentGrid[x][y].isEmpty()) {
                    if (x < minX)
                        minX = x;
                    if (x > maxX)
                        maxX = x;
                    if (y < minY)
                        minY = y;
                    found = true;
                }
            }
        }

        if (!found) {
            minX = 0;
            maxX = 0;
            minY = 0;
        }

        int shiftX = minX + (maxX - minX) / 2;
        int shiftY = minY;

        class_2350 right = currentFacing.method_10170();
        class_2350 gridUp = isHorizontal ? currentFacing : class_2350.field_11036;

        class_2338 renderOrigin = pos.method_10079(right.method_10153(), shiftX)
                .method_10079(gridUp.method_10153(), shiftY);

        // The whole preview is skipped unless the stack given to startPlacement is non-empty and
        // its item is a class_1747. This holds even when the grid cells would resolve on their
        // own.
        if (currentBlockStack.method_7960() || !(currentBlockStack.method_7909() instanceof class_1747)) {
            return;
        }

        class_776 blockRenderer = class_310.method_1551().method_1541();

        for (int w = 0; w < gridWidth; w++) {
            for (int h = 0; h < gridHeight; h++) {
                String id = currentGrid[w][h];
                if (id == null || id.isEmpty())
                    continue;

                class_1792 item = class_7923.field_41178
                        .method_10223(class_2960.method_12829(id));
                // Cells whose id resolves to the excluded default item, or to an item that is not
                // a class_1747, are skipped. Their neighbours still draw in place because
                // positions come from w and h.
                if (item == class_1802.field_8162 || !(item instanceof class_1747))
                    continue;

                // Each cell is drawn in the default state of the block the item places, so state
                // details such as orientation do not show in the preview.
                class_2680 blockState = ((class_1747) item).method_7711().method_9564();

                // Calculate 3D World Pos
                // World = Origin + Right*w + Up*h
                class_2338 blockWorldPos = renderOrigin.method_10079(right, w).method_10079(gridUp, h);

                // Push and pop around each block keep one block's translation from adding onto the
                // next.
                matrices.method_22903();
                matrices.method_22904(blockWorldPos.method_10263() - cameraPos.field_1352,
                        blockWorldPos.method_10264() - cameraPos.field_1351,
                        blockWorldPos.method_10260() - cameraPos.field_1350);
                // Full brightness, no overlay
                blockRenderer.method_3353(blockState, matrices, consumers,
                        15728880,
                        class_4608.field_21444);
                matrices.method_22909();
            }
        }
    }

    /**
     * Draws on the left edge, centred vertically. The total height counts the header plus one row
     * per line; for example, 3 lines give 48 pixels, and on a 240-pixel-high screen the header
     * starts at y 96.
     */
    public static void renderBlockRequirements(class_332 context) {
        if (!isPlacing || missingBlockLines == null || missingBlockLines.isEmpty())
            return;

        class_310 client = class_310.method_1551();
        if (client.field_1772 == null)
            return;

        int screenHeight = client.method_22683().method_4502();
        int lineHeight = 12;
        int totalHeight = missingBlockLines.size() * lineHeight + lineHeight;
        int startY = (screenHeight - totalHeight) / 2;

        int x = 10; // Left side
        context.method_51433(client.field_1772, "§e§lRequired Blocks:", x, startY, 0xFFFFFF00, true);
        startY += lineHeight;

        for (String line : missingBlockLines) {
            context.method_51433(client.field_1772, line, x, startY, 0xFFFFFFFF, true);
            startY += lineHeight;
        }
    }

    public static void renderKeyHints(class_332 context) {
        if (!isPlacing)
            return;

        class_310 client = class_310.method_1551();
        if (client.field_1772 == null)
            return;

        // Right-aligns each hint 10 pixels from the edge, for example x = 320 - 100 - 10 = 210 for
        // a 100-pixel line on a 320-wide screen. The block is centred vertically with no extra
        // header row in its height.
        int screenWidth = client.method_22683().method_4486();
        int screenHeight = client.method_22683().method_4502();
        int lineHeight = 12;
        String[] lines = {
                "§e§lControls:",
                "§aRight Click §7- Confirm Placement",
                "§cLeft Click §7- Cancel Placement",
                "§bR §7- Rotate Portal",
                "§dMiddle Click §7- Change Orientation"
        };

        int totalHeight = lines.length * lineHeight;
        int startY = (screenHeight - totalHeight) / 2;

        for (String line : lines) {
            // Formatting codes are stripped before measuring because each two-character code takes
            // no width on screen. Measuring the raw line would push the text too far left.
            int textWidth = client.field_1772.method_1727(line.replaceAll("§.", ""));
            int x = screenWidth - textWidth - 10;
            context.method_51433(client.field_1772, line, x, startY, 0xFFFFFFFF, true);
            startY += lineHeight;
        }
    }
}
