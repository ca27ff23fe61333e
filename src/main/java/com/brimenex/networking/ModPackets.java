/*
 * Defines the mod's client–server protocol: channel IDs, payload records with their codecs, and
 * the server handlers that act on client requests. The handlers add and remove named destinations,
 * build a portal from a client-designed grid, check passwords, delete portals, and answer list
 * requests with hand-built JSON. The build path runs in this order: validate the request, check
 * reach, check the inventory, take the items, place the frame, flood-fill to find the interior,
 * fill the interior with gateway blocks, register the portal and optionally link it both ways.
 * Shared state lives in PortalManager, DestinationManager, AuthManager and the server's
 * PortalData. registerCommon binds each ID to its codec and direction; registerServer attaches the
 * handlers for the client-sent payloads.
 */
package com.brimenex.networking;

import com.mojang.authlib.GameProfile;
import com.brimenex.block.ModBlocks;
import com.brimenex.block.PortalGatewayBlock;
import com.brimenex.block.PortalGatewayBlockEntity;
import com.brimenex.data.PortalData;
import com.brimenex.destination.Destination;
import com.brimenex.destination.DestinationManager;
import com.brimenex.portal.Portal;
import com.brimenex.portal.PortalManager;
import com.brimenex.portal.PortalType;
import com.brimenex.security.AuthManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import me.lucko.fabric.api.permissions.v0.Permissions;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public class ModPackets {

    // === Payload ID Definitions ===
    public static final class_8710.class_9154<BuildPortalPayload> BUILD_PORTAL_ID = new class_8710.class_9154<>(class_2960.method_60655("easyportal", "build_portal"));
    /**
     * Each ID pairs a payload record with a channel identifier in the "easyportal" namespace. The
     * record's method_56479 returns the same ID, and registerCommon binds that ID to the record's
     * CODEC.
     */
    public static final class_8710.class_9154<SetDestPayload> SET_DEST_ID = new class_8710.class_9154<>(class_2960.method_60655("easyportal", "set_dest"));
    public static final class_8710.class_9154<AuthPortalPayload> AUTH_PORTAL_ID = new class_8710.class_9154<>(class_2960.method_60655("easyportal", "auth_portal"));
    public static final class_8710.class_9154<DeletePortalPayload> DELETE_PORTAL_ID = new class_8710.class_9154<>(class_2960.method_60655("easyportal", "delete_portal"));
    public static final class_8710.class_9154<DelDestPayload> DEL_DEST_ID = new class_8710.class_9154<>(class_2960.method_60655("easyportal", "del_dest"));
    public static final class_8710.class_9154<OpenAuthGuiPayload> OPEN_AUTH_GUI_ID = new class_8710.class_9154<>(class_2960.method_60655("easyportal", "open_auth_gui"));
    public static final class_8710.class_9154<AuthCancelPayload> AUTH_CANCEL_ID = new class_8710.class_9154<>(class_2960.method_60655("easyportal", "auth_cancel"));

    // === Payloads for the portal list GUI ===
    public static final class_8710.class_9154<RequestPortalListPayload> REQUEST_PORTAL_LIST_ID = new class_8710.class_9154<>(class_2960.method_60655("easyportal", "request_portal_list"));
    /**
     * PORTAL_LIST_ID carries the server's reply to REQUEST_PORTAL_LIST_ID.
     */
    public static final class_8710.class_9154<PortalListPayload> PORTAL_LIST_ID = new class_8710.class_9154<>(class_2960.method_60655("easyportal", "portal_list"));

    // === Payloads for destination list GUI ===
    public static final class_8710.class_9154<RequestDestinationsPayload> REQUEST_DESTINATIONS_ID = new class_8710.class_9154<>(class_2960.method_60655("easyportal", "request_destinations"));
    /**
     * DESTINATION_LIST_ID carries the server's reply to REQUEST_DESTINATIONS_ID.
     */
    public static final class_8710.class_9154<DestinationListPayload> DESTINATION_LIST_ID = new class_8710.class_9154<>(class_2960.method_60655("easyportal", "destination_list"));

    // === Portal Overlay ===
    public static final class_8710.class_9154<PortalOverlayPayload> PORTAL_OVERLAY_ID = new class_8710.class_9154<>(class_2960.method_60655("easyportal", "portal_overlay"));

    // === Common Registration ===
    public static void registerCommon() {
        // Payloads the client sends are registered with playC2S, and those the server sends with
        // playS2C. A payload's registered direction must match the way it travels.
        PayloadTypeRegistry.playC2S().register(BUILD_PORTAL_ID, BuildPortalPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(AUTH_PORTAL_ID, AuthPortalPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(DELETE_PORTAL_ID, DeletePortalPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(SET_DEST_ID, SetDestPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(DEL_DEST_ID, DelDestPayload.CODEC);
        // OPEN_AUTH_GUI_ID, PORTAL_LIST_ID, DESTINATION_LIST_ID and PORTAL_OVERLAY_ID only travel
        // to the client, so registerServer gives them no receiver.
        PayloadTypeRegistry.playS2C().register(OPEN_AUTH_GUI_ID, OpenAuthGuiPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(REQUEST_PORTAL_LIST_ID, RequestPortalListPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(PORTAL_LIST_ID, PortalListPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(REQUEST_DESTINATIONS_ID, RequestDestinationsPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(DESTINATION_LIST_ID, DestinationListPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(PORTAL_OVERLAY_ID, PortalOverlayPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(AUTH_CANCEL_ID, AuthCancelPayload.CODEC);
    }

    // === Server Handlers ===
    public static void registerServer() {
        // Each receiver passes on the decoded payload and the sending player. The auth-cancel and
        // list-request handlers use only the player, because those records carry no fields.
        ServerPlayNetworking.registerGlobalReceiver(BUILD_PORTAL_ID, (payload, context) ->
                serverHandleBuildPortal(payload, context.player()));
        ServerPlayNetworking.registerGlobalReceiver(AUTH_PORTAL_ID, (payload, context) ->
                serverHandleAuthPortal(payload, context.player()));
        ServerPlayNetworking.registerGlobalReceiver(AUTH_CANCEL_ID, (payload, context) ->
                serverHandleAuthCancel(context.player()));
        ServerPlayNetworking.registerGlobalReceiver(DELETE_PORTAL_ID, (payload, context) ->
                serverHandleDeletePortal(payload, context.player()));
        ServerPlayNetworking.registerGlobalReceiver(SET_DEST_ID, (payload, context) ->
                serverHandleSetDest(payload, context.player()));
        ServerPlayNetworking.registerGlobalReceiver(DEL_DEST_ID, (payload, context) ->
                serverHandleDelDest(payload, context.player()));
        ServerPlayNetworking.registerGlobalReceiver(REQUEST_PORTAL_LIST_ID, (payload, context) ->
                serverHandleRequestPortalList(context.player()));
        ServerPlayNetworking.registerGlobalReceiver(REQUEST_DESTINATIONS_ID, (payload, context) ->
                serverHandleRequestDestinations(context.player()));
    }

    /**
     * Creates a manual destination at the sender's current spot. It checks name length and
     * characters, rejects a name this player already uses, then adds the destination and reports
     * back.
     */
    private static void serverHandleSetDest(SetDestPayload payload, class_3222 player) {
        // The name is trimmed before every check, so "  home " is stored as "home".
        String destName = payload.destName().trim();

        // A name made only of spaces becomes empty after trimming and is rejected here.
        if (destName.isEmpty() || destName.length() > 32) {
            player.method_7353(class_2561.method_43470("§cDestination name must be 1-32 characters!"), false);
            return;
        }

        // Only letters, digits, underscore, space and hyphen are allowed, so "my-base 2" passes
        // and "café" fails.
        if (!destName.matches("[a-zA-Z0-9_ -]+")) {
            player.method_7353(class_2561.method_43470("§cDestination name contains invalid characters!"), false);
            return;
        }

        // Uniqueness is per player: the check uses both the name and the sender's UUID, so two
        // players can each own "home".
        if (DestinationManager.existsManual(destName, player.method_5667())) {
            player.method_7353(class_2561.method_43470("§cDestination '" + destName + "' already exists!"), false);
            return;
        }

        // The destination records the sender's position vector, dimension identifier string, both
        // rotation angles and UUID, and is tagged SOURCE_MANUAL.
        Destination dest = new Destination(
                destName,
                player.method_19538(),
                player.method_37908().method_27983().method_29177().toString(),
                player.method_36454(),
                player.method_36455(),
                player.method_5667(),
                Destination.SOURCE_MANUAL
        );
        DestinationManager.addDestination(dest);
        // After the manager changes, method_80 is called on the server's PortalData state.
        // Destination removal and portal deletion below follow the same step.
        PortalData.getServerState(player.method_5682()).method_80();
        player.method_7353(class_2561.method_43470("§aDestination '" + destName + "' set!"), false);
    }

    /**
     * Deletes one of the sender's manual destinations by its trimmed name, reporting not-found and
     * failure cases separately.
     */
    private static void serverHandleDelDest(DelDestPayload payload, class_3222 player) {
        String destName = payload.destName().trim();

        if (destName.isEmpty()) {
            player.method_7353(class_2561.method_43470("§cPlease specify a destination name!"), false);
            return;
        }

        // The existence check comes first so that an unknown name gets a not-found message. Only
        // manual destinations owned by this player are considered.
        if (!DestinationManager.existsManual(destName, player.method_5667())) {
            player.method_7353(class_2561.method_43470("§cDestination '" + destName + "' not found!"), false);
            return;
        }

        // If removal still returns false, the PortalData call is skipped and a failure message is
        // sent instead.
        boolean removed = DestinationManager.removeDestination(destName, player.method_5667(), Destination.SOURCE_MANUAL);
        if (removed) {
            PortalData.getServerState(player.method_5682()).method_80();
            player.method_7353(class_2561.method_43470("§aDestination '" + destName + "' deleted!"), false);
        } else {
            player.method_7353(class_2561.method_43470("§cFailed to delete destination '" + destName + "'"), false);
        }
    }

    /**
     * Builds a portal from the client's grid design. Every rejection returns before any item is
     * taken or block placed, so a refused request changes nothing in the world. Once items are
     * consumed there are no early returns: frame blocks, interior gateway blocks, registration and
     * optional linking all run to the end.
     */
    private static void serverHandleBuildPortal(BuildPortalPayload payload, class_3222 player) {
        // The name and destination are trimmed; color, palette and password are used exactly as
        // received.
        String portalName = payload.name().trim();
        String destination = payload.destination().trim();
        String color = payload.color();
        class_2338 origin = payload.origin();
        class_2350 facing = class_2350.method_10143(payload.facingId());
        int width = payload.width();
        int height = payload.height();
        List<String> palette = payload.blockPalette();
        String typeStr = payload.portalType();
        boolean isHorizontal = payload.isHorizontal();
        boolean isPrivate = payload.isPrivate();
        String password = payload.password();
        int cooldownSeconds = payload.cooldownSeconds();
        boolean allowNonPlayers = payload.allowNonPlayers();

        // === Validation ===
        if (portalName.isEmpty() || portalName.length() > 32) {
            player.method_7353(class_2561.method_43470("§cPortal name must be 1-32 characters!"), false);
            return;
        }
        if (!portalName.matches("[a-zA-Z0-9_ -]+")) {
            player.method_7353(class_2561.method_43470("§cPortal name contains invalid characters!"), false);
            return;
        }

        // The PIN length limit applies only to private portals, and an empty PIN passes this
        // check.
        if (isPrivate && password.length() > 16) {
            player.method_7353(class_2561.method_43470("§cPIN must be 16 characters or fewer!"), false);
            return;
        }

        // Validate cooldown
        if (cooldownSeconds < 0 || cooldownSeconds > 60) {
            // An out-of-range cooldown is clamped rather than rejected, so -5 becomes 0 and 90
            // becomes 60.
            cooldownSeconds = Math.max(0, Math.min(60, cooldownSeconds));
        }

        // Both sides must be 1 to 64, so a grid holds at most 4096 cells.
        if (width <= 0 || height <= 0 || width > 64 || height > 64) {
            player.method_7353(class_2561.method_43470("§cInvalid portal dimensions!"), false);
            return;
        }

        // Deserialize the flat grid (column-major: index = x * height + y)
        int[][] grid = new int[width][height];
        // Cell i maps to x = i / height and y = i % height. For height 4, i = 6 gives x = 1 and y
        // = 2. Bytes beyond width*height fall outside and are skipped, and a short array leaves
        // the remaining cells 0. A value of 0 means empty; a value n > 0 means palette entry n-1.
        byte[] flat = payload.gridFlat();
        for (int i = 0; i < flat.length; i++) {
            int x = i / height;
            int y = i % height;
            if (x < width && y < height) {
                grid[x][y] = flat[i];
            }
        }

        // === Reach and Build Permission Check ===
        // The client aims up to 50 blocks from the eye and lays the grid around the block it hits
        class_3218 world = player.method_51469();
        // Grid columns step along right, which method_10170 derives from facing. Rows step upward
        // for a vertical portal, or along facing when the portal lies flat.
        class_2350 right = facing.method_10170();
        class_2350 gridUp = isHorizontal ? facing : class_2350.field_11036;
        // The limit covers the 50-block aim, a margin of 2, and the grid's span. For width 5 and
        // height 7 it is 64 blocks, compared as 4096 against the squared distance so no square
        // root is needed.
        double reach = 50 + 2 + width + height;
        for (int w = 0; w < width; w++) {
            for (int h = 0; h < height; h++) {
                class_2338 target = origin.method_10079(right, w).method_10079(gridUp, h);
                // Only cells holding a frame value (> 0) are tested, each by the distance to the
                // block's center and by the world's per-player modification check (method_8505).
                if (grid[w][h] > 0 && (player.method_5707(class_243.method_24953(target)) > reach * reach || !world.method_8505(player, target))) {
                    player.method_7353(class_2561.method_43470("§cYou cannot build a portal there!"), false);
                    return;
                }
            }
        }

        // === Rebuild block placement grid ===
        Map<class_1792, Integer> requirements = new HashMap<>();
        // paletteItems[i] is the item for grid value i+1.
        class_1792[] paletteItems = new class_1792[palette.size()];

        for (int i = 0; i < palette.size(); i++) {
            String id = palette.get(i);
            // Each id is parsed as an identifier and looked up in the item registry. A result
            // equal to field_8162, or any item that is not a class_1747, aborts the whole build.
            class_1792 item = class_7923.field_41178.method_10223(class_2960.method_60654(id));
            if (item == class_1802.field_8162 || !(item instanceof class_1747)) {
                player.method_7353(class_2561.method_43470("§cInvalid block in palette: " + id), false);
                return;
            }
            paletteItems[i] = item;
        }

        // The loop counts the blocks needed per item; a 3x3 ring of value 1 requires 8 of palette
        // entry 0. Cells whose value exceeds the palette size are skipped here and again when
        // placing, so they cost nothing and produce no block.
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int index = grid[x][y];
                if (index > 0 && index - 1 < paletteItems.length) {
                    class_1792 item = paletteItems[index - 1];
                    requirements.merge(item, 1, Integer::sum);
                }
            }
        }

        // === Inventory Check ===
        if (!player.method_7337()) {
            for (Map.Entry<class_1792, Integer> entry : requirements.entrySet()) {
                class_1792 item = entry.getKey();
                int needed = entry.getValue();
                int count = 0;
                // Every inventory slot is scanned and matching stack sizes are summed. Each item
                // has one map entry, so its full requirement is compared against its full count.
                for (int i = 0; i < player.method_31548().method_5439(); i++) {
                    class_1799 stack = player.method_31548().method_5438(i);
                    if (stack.method_7909() == item) {
                        count += stack.method_7947();
                    }
                }
                if (count < needed) {
                    player.method_7353(class_2561.method_43470("§cNot enough " + item.method_7848().getString() + "! Need " + needed + ", have " + count), false);
                    return;
                }
            }
        }

        // === Duplicate Name Check ===
        if (PortalManager.existsForOwner(portalName, player.method_5667())) {
            player.method_7353(class_2561.method_43470("§cPortal '" + portalName + "' already exists!"), false);
            return;
        }

        // === Link Target Check ===
        // Only the owner's or a public portal may be linked, and only while it is free
        Portal linkTarget = "Link".equalsIgnoreCase(typeStr) && !destination.isEmpty() ? PortalManager.getPortal(destination) : null;
        if (linkTarget != null && linkTarget.getType() == PortalType.LINK) {
            // Another owner's private portal cannot be linked to.
            if (linkTarget.isPrivate() && !player.method_5667().equals(linkTarget.getOwner())) {
                player.method_7353(class_2561.method_43470("§cYou do not have permission to link to '" + linkTarget.getName() + "'!"), false);
                return;
            }
            // A target with a non-empty destination is already paired and is refused, which keeps
            // links one-to-one.
            if (linkTarget.getDestinationName() != null && !linkTarget.getDestinationName().isEmpty()) {
                player.method_7353(class_2561.method_43470("§cTarget portal '" + destination + "' is already linked to '" + linkTarget.getDestinationName() + "'!"), false);
                return;
            }
        }

        // === Consume Items ===
        if (!player.method_7337()) {
            for (Map.Entry<class_1792, Integer> entry : requirements.entrySet()) {
                class_1792 item = entry.getKey();
                int needed = entry.getValue();
                int remaining = needed;
                for (int i = 0; i < player.method_31548().method_5439() && remaining > 0; i++) {
                    class_1799 stack = player.method_31548().method_5438(i);
                    if (stack.method_7909() == item) {
                        int take = Math.min(stack.method_7947(), remaining);
                        // method_7934 shrinks the stack in place, so no slot needs to be written
                        // back.
                        stack.method_7934(take);
                        remaining -= take;
                    }
                }
            }
        }

        // === Place Blocks ===
        // First, place all the portal frame blocks from the palette
        for (int w = 0; w < width; w++) {
            for (int h = 0; h < height; h++) {
                int index = grid[w][h];

                if (index > 0 && index - 1 < paletteItems.length) {
                    // The cast to class_1747 holds because palette validation rejected every other
                    // item type.
                    class_2248 block = ((class_1747) paletteItems[index - 1]).method_7711();
                    class_2338 target = origin.method_10079(right, w).method_10079(gridUp, h);
                    if (world.method_8320(target).method_45474()) {
                        world.method_8501(target, block.method_9564());
                    }
                }
            }
        }

        // === Calculate Interior Bounding Box ===
        // Bounds are based on the interior blocks, not the frame border.

        // Find bounds by checking which '0' blocks are NOT reachable from outside edges
        boolean[][] outside = new boolean[width][height];
        Queue<Integer> queue = new LinkedList<>();

        // Start flood fill from the grid borders
        for(int w=0; w<width; w++) {
            // The two border rows are seeded here and the two border columns in the next loop. A
            // corner can be queued twice; its second visit adds nothing, because the outside flag
            // guards every neighbour.
            if(grid[w][0] == 0) { outside[w][0] = true; queue.add(w*height); }
            if(grid[w][height-1] == 0) { outside[w][height-1] = true; queue.add(w*height + (height-1)); }
        }
        for(int h=0; h<height; h++) {
            if(grid[0][h] == 0) { outside[0][h] = true; queue.add(h); }
            if(grid[width-1][h] == 0) { outside[width-1][h] = true; queue.add((width-1)*height + h); }
        }

        // Paired offsets give the four orthogonal neighbours in grid space; diagonals are not
        // followed, so a frame closed only at its corners still encloses.
        int[] dw = {0, 0, 1, -1};
        int[] dh = {1, -1, 0, 0};

        while(!queue.isEmpty()) {
            // Decoding reverses the encoding: with height 5, encoded 13 gives cw = 2 and ch = 3.
            int encoded = queue.poll();
            int cw = encoded / height;
            int ch = encoded % height;

            for(int i=0; i<4; i++) {
                int nw = cw + dw[i];
                int nh = ch + dh[i];
                if(nw >= 0 && nw < width && nh >= 0 && nh < height) {
                    if(grid[nw][nh] == 0 && !outside[nw][nh]) {
                        outside[nw][nh] = true;
                        queue.add(nw*height + nh);
                    }
                }
            }
        }

        // Scan for interior blocks (0 in grid, but not outside)
        int aabbMinX = Integer.MAX_VALUE; int aabbMinY = Integer.MAX_VALUE; int aabbMinZ = Integer.MAX_VALUE;
        int aabbMaxX = Integer.MIN_VALUE; int aabbMaxY = Integer.MIN_VALUE; int aabbMaxZ = Integer.MIN_VALUE;
        boolean hasPortalBlocks = false;

        for(int w=0; w<width; w++) {
            for(int h=0; h<height; h++) {
                // If it's an empty space in grid
                if (grid[w][h] == 0) {
                    // And it's NOT reachable from the edges (meaning it's enclosed by frame)
                    if (!outside[w][h]) {
                        class_2338 target = origin.method_10079(right, w).method_10079(gridUp, h);

                        aabbMinX = Math.min(aabbMinX, target.method_10263());
                        aabbMinY = Math.min(aabbMinY, target.method_10264());
                        aabbMinZ = Math.min(aabbMinZ, target.method_10260());
                        aabbMaxX = Math.max(aabbMaxX, target.method_10263());
                        aabbMaxY = Math.max(aabbMaxY, target.method_10264());
                        aabbMaxZ = Math.max(aabbMaxZ, target.method_10260());

                        hasPortalBlocks = true;
                    }
                }
            }
        }

        // Fallback when no enclosed interior was found: use the origin
        if (!hasPortalBlocks) {
            aabbMinX = origin.method_10263(); aabbMinY = origin.method_10264(); aabbMinZ = origin.method_10260();
            aabbMaxX = origin.method_10263(); aabbMaxY = origin.method_10264(); aabbMaxZ = origin.method_10260();
        }

        final class_2338 minPos = new class_2338(aabbMinX, aabbMinY, aabbMinZ);
        final class_2338 maxPos = new class_2338(aabbMaxX, aabbMaxY, aabbMaxZ);

        // === Place Portal Blocks ===
        // Horizontal portals lie on the Y axis; vertical ones follow the facing axis.
        class_2350.class_2351 axis;
        // The chosen axis is stored in every gateway block through the PortalGatewayBlock.AXIS
        // property.
        if (isHorizontal) {
            axis = class_2350.class_2351.field_11052;
        } else {
            if (facing.method_10166() == class_2350.class_2351.field_11051) {
                axis = class_2350.class_2351.field_11051;
            } else {
                axis = class_2350.class_2351.field_11048;
            }
        }

        // Only positions actually filled are counted, which can be fewer than the interior cells
        // when some were occupied. The count appears in the final success message.
        int portalBlocksPlaced = 0;
        for (int w = 0; w < width; w++) {
            for (int h = 0; h < height; h++) {
                // Fill interior for gateway blocks
                if (grid[w][h] == 0 && !outside[w][h]) {
                    class_2338 target = origin.method_10079(right, w).method_10079(gridUp, h);

                    // Place only if replaceable
                    if (world.method_8320(target).method_45474()) {
                        world.method_8501(target,
                                ModBlocks.PORTAL_GATEWAY.method_9564()
                                        .method_11657(PortalGatewayBlock.AXIS, axis));
                        portalBlocksPlaced++;
                    }
                }
            }
        }

        // === Register Portal ===
        PortalType type = PortalType.ONEWAY;
        if ("Link".equalsIgnoreCase(typeStr)) type = PortalType.LINK;

        // The portal stores only the interior bounding box, not the exact cell list, along with
        // the trimmed destination string and the clamped cooldown.
        Portal portal = new Portal(
                portalName,
                world.method_27983().method_29177().toString(),
                minPos,
                maxPos,
                destination,
                color,
                type,
                player.method_5667(),
                isPrivate,
                password,
                cooldownSeconds,
                allowNonPlayers
        );

        // The color is resolved once from the portal and written, with the portal name, into each
        // gateway block entity. The instanceof test skips interior positions that kept some other
        // block.
        int colorInt = portal.getColorInt();
        // Now update all block entities in the portal area with portal info
        for (int w = 0; w < width; w++) {
            for (int h = 0; h < height; h++) {
                if (grid[w][h] == 0 && !outside[w][h]) {
                    class_2338 target = origin.method_10079(right, w).method_10079(gridUp, h);
                    if (world.method_8321(target) instanceof PortalGatewayBlockEntity be) {
                        be.setPortalName(portalName);
                        be.setColor(colorInt);
                    }
                }
            }
        }

        // The portal is registered only after its blocks exist. This call passes true as its third
        // argument, while the link updates below pass false.
        PortalManager.createPortal(portal, world, true);

        // === Link bi-directionally if needed ===
        // Build the portal key for this newly created portal
        String portalKey = PortalManager.makeKey(player.method_5667(), portalName);

        // By this point the earlier checks have refused private foreign targets and targets that
        // are already linked.
        if (type == PortalType.LINK && !destination.isEmpty() && PortalManager.exists(destination)) {
            Portal target = PortalManager.getPortal(destination);
            if (target != null && target.getType() == PortalType.LINK) {
                // Determine security state after linking
                boolean targetHasPassword = target.isPrivate() && !target.getPassword().isEmpty();
                boolean newHasPassword = portal.isPrivate() && !portal.getPassword().isEmpty();

                // If exactly one has a password, the other portal becomes private with that password
                if (targetHasPassword && !newHasPassword) {
                    // Copy the target's password to the new portal
                    Portal updatedNew = portal.withSecurity(true, target.getPassword());
                    // Update the new portal in manager
                    PortalManager.updatePortal(updatedNew, world, false);
                } else if (!targetHasPassword && newHasPassword) {
                    // Link the target and give it the new portal's password
                    Portal updatedTarget = target.withDestination(portalKey).withSecurity(true, portal.getPassword());
                    // In this branch the target receives its destination and its new password in a
                    // single update.
                    PortalManager.updatePortal(updatedTarget, world, false);
                } else {
                    // Both have the same state - just add destination
                    Portal linkedTarget = target.withDestination(portalKey);
                    PortalManager.updatePortal(linkedTarget, world, false);
                }

                // Add destination to the target portal if not done above
                if (targetHasPassword && !newHasPassword) {
                    // The first branch updated only the new portal, so the target is fetched again
                    // and given its back-link here.
                    Portal linkedTarget = PortalManager.getPortal(destination);
                    if (linkedTarget != null) {
                        Portal updatedTarget = linkedTarget.withDestination(portalKey);
                        PortalManager.updatePortal(updatedTarget, world, false);
                    }
                }

                // The link message names the target; the general success message follows either
                // way.
                player.method_7353(class_2561.method_43470("§aBi-directionally linked with '" + target.getName() + "'"), false);
            }
        }

        player.method_7353(class_2561.method_43470("§aPortal '" + portalName + "' constructed successfully! (" + portalBlocksPlaced + " blocks)"), false);
    }

    /**
     * Checks a password for the named portal. An unknown name is ignored without a reply. The
     * result is sent with the second argument true, while the other handlers here pass false.
     */
    private static void serverHandleAuthPortal(AuthPortalPayload payload, class_3222 player) {
        String portalName = payload.portalName();
        String password = payload.password();

        Portal portal = PortalManager.getPortal(portalName);
        if (portal == null) return;

        if (AuthManager.authenticate(player, portal, password)) {
            player.method_7353(class_2561.method_43470("§aAccess Granted!"), true);
        } else {
            player.method_7353(class_2561.method_43470("§cIncorrect Password!"), true);
        }
    }

    /**
     * The payload carries no data; the sender alone decides whose auth cooldown is set.
     */
    private static void serverHandleAuthCancel(class_3222 player) {
        AuthManager.setAuthCooldown(player, 100); // ~5 seconds
    }

    /**
     * Handle delete portal request from the GUI
     */
    private static void serverHandleDeletePortal(DeletePortalPayload payload, class_3222 player) {
        // The input is first tried as a full portal key, then as a short name combined with the
        // sender's UUID. To reach another player's portal, an admin must therefore send its full
        // key, which the portal list provides.
        String portalName = payload.portalName();
        String portalKey = portalName; // Assume it's already a full key
        Portal portal = PortalManager.getPortal(portalKey);

        // Check permission (Admin or Owner)
        boolean isAdmin = Permissions.check(player, "easyportal.admin", 2);

        // If not found directly, treat it as a short name owned by the player
        if (portal == null) {
            portalKey = PortalManager.makeKey(player.method_5667(), portalName);
            portal = PortalManager.getPortal(portalKey);
        }

        if (portal == null) {
            player.method_7353(class_2561.method_43470("§cPortal '" + portalName + "' does not exist!"), false);
            return;
        }

        // A portal with no owner can be deleted only by an admin.
        boolean isOwner = portal.getOwner() != null && portal.getOwner().equals(player.method_5667());
        if (!isOwner && !isAdmin) {
            player.method_7353(class_2561.method_43470("§cYou do not have permission to delete this portal!"), false);
            return;
        }

        // The sender's current world is passed to the deletion, and the PortalData call follows as
        // in the destination handlers.
        PortalManager.deletePortal(portalKey, player.method_51469());
        PortalData.getServerState(player.method_5682()).method_80();

        // The message shows the stored short name, not the raw input, even when a full key was
        // sent.
        player.method_7353(class_2561.method_43470("§aPortal '" + portal.getName() + "' deleted!"), false);
    }

    /**
     * Handle request to send full portal list to client for the management GUI
     */
    private static void serverHandleRequestPortalList(class_3222 player) {
        // Builds the management list: admins see every portal, other players only the portals they
        // own. The isAdmin flag is sent along with the JSON.
        boolean isAdmin = Permissions.check(player, "easyportal.admin", 2);

        // Build the portal list
        List<Map<String, String>> portalDataList = new ArrayList<>();

        for (Portal portal : PortalManager.getAllPortals()) {
            // Filter based on permissions: Admins see all, Users only see their own
            if (!isAdmin && (portal.getOwner() == null || !portal.getOwner().equals(player.method_5667()))) {
                continue;
            }

            // LinkedHashMap keeps the fields in insertion order, so each JSON object lists them in
            // the order they are put here.
            Map<String, String> data = new LinkedHashMap<>();
            data.put("name", portal.getName());
            // The key lets the client send a delete request that resolves on the first lookup in
            // serverHandleDeletePortal.
            data.put("key", PortalManager.makeKey(portal.getOwner(), portal.getName()));
            data.put("type", portal.getType().name());
            // A null destination is written as an empty string by escapeJson.
            data.put("destination", portal.getDestinationName());
            data.put("dimension", portal.getDimension());
            data.put("status", portal.isPrivate() ? "Private" : "Public");
            data.put("color", portal.getColorName());

            // Owner name from the user cache, or the start of the UUID if unknown
            if (portal.getOwner() != null) {
                // The owner's name comes from the server's profile cache as an Optional. When the
                // cache has no entry, the first 8 characters of the UUID string are used instead.
                // Portals with no owner get no "owner" field at all.
                String ownerName = player.method_5682().method_3793()
                        .method_14512(portal.getOwner())
                        .map(GameProfile::getName)
                        .orElse(portal.getOwner().toString().substring(0, 8));
                data.put("owner", ownerName);
            }

            portalDataList.add(data);
        }

        // Serialize to JSON
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < portalDataList.size(); i++) {
            if (i > 0) json.append(",");
            json.append("{");
            Map<String, String> data = portalDataList.get(i);
            int j = 0;
            for (Map.Entry<String, String> entry : data.entrySet()) {
                if (j > 0) json.append(",");
                json.append("\"").append(entry.getKey()).append("\":\"").append(escapeJson(entry.getValue())).append("\"");
                j++;
            }
            json.append("}");
        }
        json.append("]");

        // Send to client
        ServerPlayNetworking.send(player, new PortalListPayload(json.toString(), isAdmin));
    }

    /**
     * Handle request to send destination list for the linking GUI
     */
    private static void serverHandleRequestDestinations(class_3222 player) {
        // Lists the sender's manual destinations first, then LINK portals the sender owns or that
        // are public. A single counter i places commas correctly across both loops, so an empty
        // first loop still yields valid JSON.
        StringBuilder json = new StringBuilder("[");
        int i = 0;

        // Get player-created destinations
        for (Destination dest : DestinationManager.getManualDestinationsForPlayer(player.method_5667())) {
            if (i > 0) json.append(",");
            json.append("{");
            json.append("\"name\":\"").append(escapeJson(dest.getName())).append("\",");
            json.append("\"type\":\"ONEWAY\",");  // Destinations are always one-way targets
            json.append("\"isLinked\":false,");
            // Include the dimension and position data
            json.append("\"dimension\":\"").append(escapeJson(dest.getDimension())).append("\",");
            // Positions are cast to int, which truncates toward zero: -3.7 becomes -3 and 12.9
            // becomes 12.
            json.append("\"x\":").append((int)dest.getPosition().field_1352).append(",");
            json.append("\"y\":").append((int)dest.getPosition().field_1351).append(",");
            json.append("\"z\":").append((int)dest.getPosition().field_1350);
            json.append("}");
            i++;
        }

        // Get visible LINK portals (owned by player or public)
        for (Portal portal : PortalManager.getAllPortals()) {
            // Only LINK portals are offered; ONEWAY portals are never listed as targets.
            if (portal.getType() != PortalType.LINK) continue;

            // Only show portals the player owns or public portals
            boolean isOwner = portal.getOwner() != null && portal.getOwner().equals(player.method_5667());
            boolean isPublic = !portal.isPrivate();

            if (!isOwner && !isPublic) continue;

            // isLinked lets the client mark portals that the build handler will refuse as link
            // targets, because they are already paired.
            boolean isLinked = portal.getDestinationName() != null && !portal.getDestinationName().isEmpty();

            if (i > 0) json.append(",");
            json.append("{");
            // Use the portal's full key so the client can send it back for linking
            String portalKey = PortalManager.makeKey(portal.getOwner(), portal.getName());
            json.append("\"name\":\"").append(escapeJson(portal.getName())).append("\",");
            json.append("\"key\":\"").append(escapeJson(portalKey)).append("\",");
            json.append("\"type\":\"LINK\",");
            json.append("\"isLinked\":").append(isLinked).append(",");
            // This flag uses the same password test as the linking code in the build handler.
            json.append("\"hasPassword\":").append(portal.isPrivate() && !portal.getPassword().isEmpty()).append(",");
            // Include the dimension and position data (min corner of the portal)
            class_2338 minCorner = portal.getMinPos();
            json.append("\"dimension\":\"").append(escapeJson(portal.getDimension())).append("\",");
            json.append("\"x\":").append(minCorner.method_10263()).append(",");
            json.append("\"y\":").append(minCorner.method_10264()).append(",");
            json.append("\"z\":").append(minCorner.method_10260());
            json.append("}");
            i++;
        }

        json.append("]");
        ServerPlayNetworking.send(player, new DestinationListPayload(json.toString()));
    }

    /**
     * Simple JSON string escaping
     */
    private static String escapeJson(String s) {
        // Backslashes are escaped before quotes, so the backslashes added for quotes are not
        // doubled again: a"b\ becomes a\"b\\.
        if (s == null) return "";
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    // === Payload Definitions ===

    public record SetDestPayload(String destName) implements class_8710 {
        /**
         * method_56438 pairs an encoder with a decoder. The decoder must read the fields in
         * exactly the order the encoder writes them.
         */
        public static final class_9139<class_9129, SetDestPayload> CODEC = class_9139.method_56438(
            (value, buf) -> class_9135.field_48554.encode(buf, value.destName()),
            buf -> new SetDestPayload(class_9135.field_48554.decode(buf))
        );

        /**
         * This ID links the record to the codec registered for it in registerCommon.
         */
        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return SET_DEST_ID;
        }
    }

    public record DelDestPayload(String destName) implements class_8710 {
        public static final class_9139<class_9129, DelDestPayload> CODEC = class_9139.method_56438(
            (value, buf) -> class_9135.field_48554.encode(buf, value.destName()),
            buf -> new DelDestPayload(class_9135.field_48554.decode(buf))
        );

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return DEL_DEST_ID;
        }
    }

    /**
     * Client -> Server: Build a portal from the designed grid and block palette.
     */
    public record BuildPortalPayload(
            String name, String destination, String color,
            class_2338 origin, int facingId, int width, int height, byte[] gridFlat,
            ArrayList<String> blockPalette,
            String portalType, boolean isHorizontal,
            boolean isPrivate, String password,
            int cooldownSeconds, boolean allowNonPlayers
    ) implements class_8710 {
        /**
         * Fifteen fields are written and read in one fixed order. A new field must go in the same
         * position in both lambdas, or every field after it will be misread.
         */
        public static final class_9139<class_9129, BuildPortalPayload> CODEC = class_9139.method_56438(
                (payload, buf) -> {
                    class_9135.field_48554.encode(buf, payload.name());
                    class_9135.field_48554.encode(buf, payload.destination());
                    class_9135.field_48554.encode(buf, payload.color());
                    class_2338.field_48404.encode(buf, payload.origin());
                    class_9135.field_49675.encode(buf, payload.facingId());
                    class_9135.field_49675.encode(buf, payload.width());
                    class_9135.field_49675.encode(buf, payload.height());
                    // The grid is sent flat in column-major order without its own dimensions; the
                    // handler rebuilds it using the separately sent width and height.
                    class_9135.field_48987.encode(buf, payload.gridFlat());  // Write grid as byte array
                    // The list codec takes an ArrayList factory so the decoded palette matches the
                    // record's ArrayList component type.
                    class_9135.method_56376(
                            ArrayList<String>::new,
                            class_9135.field_48554
                    ).encode(buf, payload.blockPalette());
                    class_9135.field_48554.encode(buf, payload.portalType());
                    class_9135.field_48547.encode(buf, payload.isHorizontal());
                    class_9135.field_48547.encode(buf, payload.isPrivate());
                    class_9135.field_48554.encode(buf, payload.password());
                    class_9135.field_49675.encode(buf, payload.cooldownSeconds());
                    class_9135.field_48547.encode(buf, payload.allowNonPlayers());
                },
                buf -> new BuildPortalPayload(
                        class_9135.field_48554.decode(buf),
                        class_9135.field_48554.decode(buf),
                        class_9135.field_48554.decode(buf),
                        class_2338.field_48404.decode(buf),
                        class_9135.field_49675.decode(buf),
                        class_9135.field_49675.decode(buf),
                        class_9135.field_49675.decode(buf),
                        class_9135.field_48987.decode(buf),  // Read grid as byte array
                        class_9135.method_56376(
                                ArrayList<String>::new,
                                class_9135.field_48554
                        ).decode(buf),
                        class_9135.field_48554.decode(buf),
                        class_9135.field_48547.decode(buf),
                        class_9135.field_48547.decode(buf),
                        class_9135.field_48554.decode(buf),
                        class_9135.field_49675.decode(buf),
                        class_9135.field_48547.decode(buf)
                )
        );
        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return BUILD_PORTAL_ID;
        }
    }

    /**
     * portalName is looked up directly with PortalManager.getPortal, without the short-name
     * fallback used for deletion.
     */
    public record AuthPortalPayload(String portalName, String password) implements class_8710 {
        public static final class_9139<class_9129, AuthPortalPayload> CODEC = class_9139.method_56438(
            (value, buf) -> {
                class_9135.field_48554.encode(buf, value.portalName());
                class_9135.field_48554.encode(buf, value.password());
            },
            buf -> new AuthPortalPayload(
                    class_9135.field_48554.decode(buf),
                    class_9135.field_48554.decode(buf)
            )
        );
        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() { return AUTH_PORTAL_ID; }
    }

    public record DeletePortalPayload(String portalName) implements class_8710 {
        public static final class_9139<class_9129, DeletePortalPayload> CODEC = class_9139.method_56438(
            (value, buf) -> class_9135.field_48554.encode(buf, value.portalName()),
            buf -> new DeletePortalPayload(class_9135.field_48554.decode(buf))
        );
        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() { return DELETE_PORTAL_ID; }
    }

    /**
     * Only the portal name travels to the client.
     */
    public record OpenAuthGuiPayload(String portalName) implements class_8710 {
        public static final class_9139<class_9129, OpenAuthGuiPayload> CODEC = class_9139.method_56438(
            (value, buf) -> class_9135.field_48554.encode(buf, value.portalName()),
            buf -> new OpenAuthGuiPayload(class_9135.field_48554.decode(buf))
        );
        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() { return OPEN_AUTH_GUI_ID; }
    }

    // === Portal List GUI Payloads ===

    /**
     * Client -> Server: Request the full portal list to display in the GUI
     */
    public record RequestPortalListPayload() implements class_8710 {
        /**
         * An empty codec writes nothing and always decodes to a new empty record; the request
         * itself is the signal.
         */
        public static final class_9139<class_9129, RequestPortalListPayload> CODEC = class_9139.method_56438(
            (value, buf) -> {},  // No data to write
            buf -> new RequestPortalListPayload()
        );
        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() { return REQUEST_PORTAL_LIST_ID; }
    }

    /**
     * Server -> Client: Send the full portal list as JSON for the GUI
     */
    public record PortalListPayload(String portalsJson, boolean isAdmin) implements class_8710 {
        /**
         * The JSON string is written first and the admin flag second, and they are read back in
         * that order.
         */
        public static final class_9139<class_9129, PortalListPayload> CODEC = class_9139.method_56438(
            (value, buf) -> {
                class_9135.field_48554.encode(buf, value.portalsJson());
                class_9135.field_48547.encode(buf, value.isAdmin());
            },
            buf -> new PortalListPayload(
                class_9135.field_48554.decode(buf),
                class_9135.field_48547.decode(buf)
            )
        );
        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() { return PORTAL_LIST_ID; }
    }

    // === Destination List GUI Payloads ===

    /**
     * Client -> Server: Request the destination list to select for linking
     */
    public record RequestDestinationsPayload() implements class_8710 {
        public static final class_9139<class_9129, RequestDestinationsPayload> CODEC = class_9139.method_56438(
            (value, buf) -> {},  // No data to write
            buf -> new RequestDestinationsPayload()
        );
        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() { return REQUEST_DESTINATIONS_ID; }
    }

    /**
     * Server -> Client: Send the destination list as JSON for the GUI
     */
    public record DestinationListPayload(String destinationsJson) implements class_8710 {
        /**
         * Carries the JSON built in serverHandleRequestDestinations.
         */
        public static final class_9139<class_9129, DestinationListPayload> CODEC = class_9139.method_56438(
            (value, buf) -> class_9135.field_48554.encode(buf, value.destinationsJson()),
            buf -> new DestinationListPayload(class_9135.field_48554.decode(buf))
        );
        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() { return DESTINATION_LIST_ID; }
    }

    /**
     * Server -> Client: Portal overlay with the given color
     */
    public record PortalOverlayPayload(int color) implements class_8710 {
        /**
         * The color travels as a single int.
         */
        public static final class_9139<class_9129, PortalOverlayPayload> CODEC = class_9139.method_56438(
            (value, buf) -> class_9135.field_49675.encode(buf, value.color()),
            buf -> new PortalOverlayPayload(class_9135.field_49675.decode(buf))
        );
        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() { return PORTAL_OVERLAY_ID; }
    }

    /**
     * Like the other empty requests, this record carries no data and its codec writes nothing.
     */
    public record AuthCancelPayload() implements class_8710 {
        public static final class_9139<class_9129, AuthCancelPayload> CODEC = class_9139.method_56438(
                (value, buf) -> {},
                buf -> new AuthCancelPayload()
        );
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return AUTH_CANCEL_ID; }
    }
}
