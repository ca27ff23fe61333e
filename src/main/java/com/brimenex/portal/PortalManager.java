/*
 * Keeps an in-memory registry of portals keyed by owner and lowercased name, plus a per-dimension
 * index that position lookups use. Creating, updating and deleting each change the main map,
 * rebuild the whole dimension index, act on gateway blocks in the world and then call saveState.
 * Creating a portal also registers a destination at its base center, and deleting one removes that
 * destination and clears the destination name of any portal that points at the deleted key. toNbt
 * and fromNbt serialize the whole map, and fromNbt drops the current contents before loading.
 */
package com.brimenex.portal;

import com.brimenex.EasyPortal;
import com.brimenex.block.ModBlocks;
import com.brimenex.block.PortalGatewayBlock;
import com.brimenex.block.PortalGatewayBlockEntity;
import com.brimenex.data.PortalData;
import com.brimenex.destination.Destination;
import com.brimenex.destination.DestinationManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

/**
 * All state is static and shared by every caller, held in plain HashMaps with no locking here.
 */
public class PortalManager {
    // Map of unique key -> portal (key is "owner:name", or just "name" for admin portals)
    private static final Map<String, Portal> portals = new HashMap<>();

    // Index for faster lookups by dimension
    private static final Map<String, List<Portal>> portalsByDimension = new HashMap<>();

    /**
     * Generate unique key for portal.
     * Admin portals (owner == null) use just name.
     * Player portals use "owner:name".
     *
     * Portal names are normalized to lowercase for consistent lookups.
     */
    public static String makeKey(UUID owner, String name) {
        // Only the name is lowercased; UUID.toString already yields lowercase hex, so a key built
        // here matches lookups that lowercase the whole key, such as getPortal and exists.
        String lower = name.toLowerCase();
        return owner != null ? owner.toString() + ":" + lower : lower;
    }

    /**
     * Uses the default of placing gateway blocks in the bounds.
     */
    public static boolean createPortal(Portal portal, class_3218 world) {
        return createPortal(portal, world, false);
    }

    /**
     * Creates a portal. Set skipFill=true when the portal blocks already exist.
     */
    public static boolean createPortal(Portal portal, class_3218 world, boolean skipFill) {
        String key = makeKey(portal.getOwner(), portal.getName());
        // A duplicate key returns false before touching the world, destinations or saved state;
        // names that differ only in case collide.
        if (portals.containsKey(key)) {
            return false;
        }

        portals.put(key, portal);
        // The index is rebuilt from scratch on every change, and getPortalAt relies on it being
        // current.
        rebuildDimensionIndex();

        if (!skipFill) {
            fillPortalBlocks(portal, world);
        }

        // Auto-register a destination at the center of the portal
        class_243 center = new class_243(
                (portal.getMinPos().method_10263() + portal.getMaxPos().method_10263()) / 2.0 + 0.5,
                portal.getMinPos().method_10264(), // Foot level
                (portal.getMinPos().method_10260() + portal.getMaxPos().method_10260()) / 2.0 + 0.5);

        // The center computed above averages min and max and adds 0.5 on each horizontal axis,
        // e.g. 10 and 12 give 11.5, the middle of block 11; yaw and pitch start at 0.
        Destination dest = new Destination(
                portal.getName(), center, portal.getDimension(), 0, 0, portal.getOwner());

        DestinationManager.addDestination(dest);

        saveState(world);

        EasyPortal.LOGGER.info("Created portal: {} (key: {}) in dimension {}", portal.getName(), key,
                portal.getDimension());
        return true;
    }

    /**
     * Inserts or overwrites by key with no existence check, so a portal with a new name adds a
     * second entry and the old key stays. Blocks are only refreshed, never placed or removed, even
     * when the bounds change.
     */
    public static void updatePortal(Portal portal, class_3218 world, boolean updateBlocks) {
        String key = makeKey(portal.getOwner(), portal.getName());
        portals.put(key, portal);
        rebuildDimensionIndex();

        if (updateBlocks) {
            // Re-calculate axis from the current bounds
            class_2338 min = portal.getMinPos();
            class_2338 max = portal.getMaxPos();
            // Axis choice matches fillPortalBlocks, so refreshed blocks get the same axis that
            // freshly placed ones would.
            class_2350.class_2351 axis = class_2350.class_2351.field_11048;

            int xSize = max.method_10263() - min.method_10263() + 1;
            int zSize = max.method_10260() - min.method_10260() + 1;
            int ySize = max.method_10264() - min.method_10264() + 1;

            // Example: min (0,64,5) and max (0,66,7) give xSize 1, so the first branch wins; a
            // 1x1x1 portal also takes it because it is checked first.
            if (xSize == 1)
                axis = class_2350.class_2351.field_11048;
            else if (zSize == 1)
                axis = class_2350.class_2351.field_11051;
            else if (ySize == 1)
                axis = class_2350.class_2351.field_11052;

            // Refresh existing gateway blocks
            for (int x = min.method_10263(); x <= max.method_10263(); x++) {
                for (int y = min.method_10264(); y <= max.method_10264(); y++) {
                    for (int z = min.method_10260(); z <= max.method_10260(); z++) {
                        class_2338 pos = new class_2338(x, y, z);
                        // Cells whose gateway was broken or replaced are left as they are.
                        if (world.method_8320(pos).method_26204() == ModBlocks.PORTAL_GATEWAY) {
                            // Re-setting the state also rewrites the key and color in the block
                            // entity, so a changed portal color reaches existing blocks.
                            setPortalBlock(world, pos, axis, portal);
                        }
                    }
                }
            }
        }

        saveState(world);
    }

    /**
     * Delete a portal and automatically unlink any portals that reference it as
     * destination.
     */
    public static boolean deletePortal(String key, class_3218 world) {
        // Only lowercasing is applied, so callers must pass the full key, "owner:name" for player
        // portals or the bare name for admin ones.
        Portal portal = portals.remove(key.toLowerCase()); // Normalize key
        rebuildDimensionIndex();

        // For an unknown key the index is still rebuilt, but nothing else changes and false is
        // returned.
        if (portal != null) {
            // Blocks are cleared in the portal's own dimension, looked up through the server, not
            // necessarily in the world passed in.
            clearPortalBlocks(portal, world);
            EasyPortal.LOGGER.info("Deleted portal: {}", portal.getName());

            // Also remove associated destination
            DestinationManager.removeDestination(portal.getName(), portal.getOwner());

            // Find and unlink any portals that reference this portal as destination
            // Iterate over copy to avoid CME if updatePortal modifies portals map
            for (Portal p : new ArrayList<>(portals.values())) {
                // The stored destination name is compared with the deleted key, ignoring case, so
                // only portals whose destination holds that full key are unlinked.
                if (p.getDestinationName() != null && p.getDestinationName().equalsIgnoreCase(key)) {
                    // Unlink by setting destination to empty string
                    Portal updated = p.withDestination("");
                    // The key is unchanged, so this replaces p in place; blocks are skipped
                    // because only the destination changed, and each call also runs saveState.
                    updatePortal(updated, world, false);
                    EasyPortal.LOGGER.info("Unlinked portal {} from deleted portal {}", p.getName(), portal.getName());
                }
            }

            saveState(world);
            return true;
        }
        return false;
    }

    /**
     * The only step is fetching the server state from PortalData; the world's server being absent
     * skips even that.
     */
    private static void saveState(class_3218 world) {
        if (world.method_8503() != null) {
            PortalData.getServerState(world.method_8503());
        }
    }

    /**
     * Get portal by name/key (case-insensitive)
     */
    public static Portal getPortal(String key) {
        // Example: "Home" finds the admin key "home"; a player portal still needs its owner
        // prefix.
        return portals.get(key.toLowerCase());
    }

    /**
     * Get portal at specific position in dimension
     */
    public static Portal getPortalAt(class_2338 pos, String dimension) {
        // The dimension string must equal the stored value exactly. The first portal in list order
        // whose bounds contain pos is returned, so with overlapping portals the result follows map
        // iteration order.
        List<Portal> dimPortals = portalsByDimension.get(dimension);
        if (dimPortals == null)
            return null;

        for (Portal portal : dimPortals) {
            if (portal.isWithinBounds(pos)) {
                return portal;
            }
        }
        return null;
    }

    /**
     * Check if a portal key exists
     */
    public static boolean exists(String key) {
        return portals.containsKey(key.toLowerCase());
    }

    public static boolean existsForOwner(String name, UUID owner) {
        // Builds the key from owner and name, so it works with a raw mixed-case name.
        return portals.containsKey(makeKey(owner, name));
    }

    /**
     * Get the keys of all portals
     */
    public static Set<String> getAllPortalNames() {
        // Returns a copy of the keys, so changing the result does not alter the registry.
        return new HashSet<>(portals.keySet());
    }

    /**
     * Get the names of all portals of a specific type.
     */
    public static Set<String> getPortalsByType(PortalType type) {
        // Collects display names, not keys, so two owners' portals with the same name show up
        // once.
        Set<String> matches = new HashSet<>();
        for (Portal p : portals.values()) {
            if (p.getType() == type) {
                matches.add(p.getName());
            }
        }
        return matches;
    }

    public static long getPortalCountByOwner(UUID owner) {
        // Admin portals have no owner, so a null owner counts nothing.
        if (owner == null)
            return 0;
        return portals.values().stream()
                .filter(p -> owner.equals(p.getOwner()))
                .count();
    }

    public static Collection<Portal> getAllPortals() {
        // Returns the live view of the map, not a copy; it changes as portals are added or
        // removed.
        return portals.values();
    }

    public static void clear() {
        // Leaves world blocks and destinations untouched.
        portals.clear();
        portalsByDimension.clear();
    }

    /**
     * Rebuild dimension index for fast lookups
     */
    private static void rebuildDimensionIndex() {
        portalsByDimension.clear();
        for (Portal p : portals.values()) {
            portalsByDimension
                    .computeIfAbsent(p.getDimension(), k -> new ArrayList<>())
                    .add(p);
        }
    }

    /**
     * Fills the portal bounds with gateway blocks.
     * The axis is taken from the dimension in which the bounds are flat;
     * if none is flat, it defaults to X.
     */
    private static void fillPortalBlocks(Portal portal, class_3218 world) {
        class_2338 min = portal.getMinPos();
        class_2338 max = portal.getMaxPos();

        int xSize = max.method_10263() - min.method_10263() + 1;
        int ySize = max.method_10264() - min.method_10264() + 1;
        int zSize = max.method_10260() - min.method_10260() + 1;

        class_2350.class_2351 axis = class_2350.class_2351.field_11048;

        // The first size equal to 1 decides the axis, so the order of these checks matters when
        // more than one side is 1.
        if (xSize == 1) {
            axis = class_2350.class_2351.field_11048;
            // Span is Y (height) and Z (width)
        } else if (zSize == 1) {
            axis = class_2350.class_2351.field_11051;
            // Span is Y (height) and X (width)
        } else if (ySize == 1) {
            axis = class_2350.class_2351.field_11052;
            // Horizontal portal spanning X and Z
        }

        // Log the axis calculation
        EasyPortal.LOGGER.info("Filling portal {} from {} to {} (size: {}x{}x{}, axis: {})",
                portal.getName(), min, max, xSize, ySize, zSize, axis);

        int blocksPlaced = 0;
        for (int x = min.method_10263(); x <= max.method_10263(); x++) {
            for (int y = min.method_10264(); y <= max.method_10264(); y++) {
                for (int z = min.method_10260(); z <= max.method_10260(); z++) {
                    class_2338 pos = new class_2338(x, y, z);
                    // Only place where the block is replaceable
                    if (world.method_8320(pos).method_45474()) {
                        // Cells that are not replaceable are skipped, so blocksPlaced can be less
                        // than xSize*ySize*zSize.
                        setPortalBlock(world, pos, axis, portal);
                        blocksPlaced++;
                    }
                }
            }
        }
        EasyPortal.LOGGER.info("Placed {} portal blocks", blocksPlaced);
    }

    private static void setPortalBlock(class_3218 world, class_2338 pos, class_2350.class_2351 axis, Portal portal) {
        world.method_8501(pos,
                ModBlocks.PORTAL_GATEWAY.method_9564()
                        .method_11657(PortalGatewayBlock.AXIS, axis));
        // The block entity is read only after the state is set; if none is found, no key or color
        // is written.
        if (world.method_8321(pos) instanceof PortalGatewayBlockEntity blockEntity) {
            // Stores the full registry key, the same form getPortal accepts.
            blockEntity.setPortalName(makeKey(portal.getOwner(), portal.getName()));
            blockEntity.setColor(portal.getPortalColor().getRgb());
        }
    }

    private static void clearPortalBlocks(Portal portal, class_3218 world) {
        MinecraftServer server = world.method_8503();
        if (server == null) {
            EasyPortal.LOGGER.warn("Cannot clear portal blocks - server is null");
            return;
        }

        // The portal's dimension string is turned into a world key in the same way
        // PortalTeleporter resolves destination dimensions.
        class_5321<class_1937> dimKey = class_5321.method_29179(
                class_7924.field_41223,
                class_2960.method_60654(portal.getDimension()));

        class_3218 portalWorld = server.method_3847(dimKey);
        if (portalWorld == null) {
            EasyPortal.LOGGER.warn("Cannot find world {} for portal {}", portal.getDimension(), portal.getName());
            return;
        }

        class_2338 min = portal.getMinPos();
        class_2338 max = portal.getMaxPos();

        for (int x = min.method_10263(); x <= max.method_10263(); x++) {
            for (int y = min.method_10264(); y <= max.method_10264(); y++) {
                for (int z = min.method_10260(); z <= max.method_10260(); z++) {
                    class_2338 pos = new class_2338(x, y, z);
                    if (portalWorld.method_8320(pos).method_26204() == ModBlocks.PORTAL_GATEWAY) {
                        // Only gateway blocks are removed; any other block inside the bounds
                        // stays.
                        portalWorld.method_8650(pos, false);
                    }

                }
            }
        }
    }

    // ===== NBT Persistence =====

    public static class_2487 toNbt() {
        class_2487 nbt = new class_2487();
        class_2499 list = new class_2499();

        // Keys are not written; fromNbt recomputes them from each portal's owner and name.
        for (Portal portal : portals.values()) {
            list.add(portal.writeNbt());
        }
        nbt.method_10566("portals", list);

        return nbt;
    }

    public static void fromNbt(class_2487 nbt) {
        clear();
        class_2499 list = nbt.method_10554("portals", 10); // 10 = compound

        for (int i = 0; i < list.size(); i++) {
            class_2487 portalNbt = list.method_10602(i);
            // Portals that produce the same key overwrite earlier ones, so the loaded count can be
            // below the list size.
            Portal portal = Portal.fromNbt(portalNbt);
            String key = makeKey(portal.getOwner(), portal.getName());
            portals.put(key, portal);
        }

        // The index is rebuilt once after all entries are loaded, not per portal.
        rebuildDimensionIndex();
        EasyPortal.LOGGER.info("Loaded {} portals", portals.size());
    }
}
