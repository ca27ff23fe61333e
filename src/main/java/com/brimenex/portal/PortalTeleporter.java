/*
 * Moves players and other entities through a portal to a target that resolveDestination picks.
 * ONEWAY portals look up a registered destination, LINK portals build one at the base center of
 * the portal whose key they store, and otherwise a destination is tried first and then a portal.
 * Players are gated by a per-player cooldown kept in PlayerDataManager, and they get particles and
 * sound at both ends, a status effect, an overlay packet when the world changes and an auth
 * session when the linked portal is private. Other entities follow the same path without cooldown,
 * messages, effect or auth, and they keep their velocity.
 */
package com.brimenex.portal;

import com.brimenex.EasyPortal;
import com.brimenex.data.PlayerDataManager;
import com.brimenex.destination.Destination;
import com.brimenex.destination.DestinationManager;
import com.brimenex.networking.ModPackets;
import com.brimenex.security.AuthManager;

import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5321;
import net.minecraft.class_5454;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

public class PortalTeleporter {

    /**
     * Resolves the destination for a portal, handling both ONEWAY and LINK types.
     * 
     * @return Resolved Destination or null if not found
     */
    private static Destination resolveDestination(Portal portal) {
        String destName = portal.getDestinationName();
        PortalType type = portal.getType();
        UUID owner = portal.getOwner();

        // 1. ONEWAY: Must look in Destination Registry
        if (type == PortalType.ONEWAY) {
            // Owned portals use the owner-scoped overload; admin portals use the unowned one.
            return (owner != null) ? DestinationManager.getDestination(destName, owner)
                    : DestinationManager.getDestination(destName);
        }

        // 2. LINK: Link to another Portal
        if (type == PortalType.LINK) {
            // Look up the target portal by its key
            Portal targetPortal = PortalManager.getPortal(destName);

            // destName must be a full portal key, since getPortal only lowercases it.
            if (targetPortal != null) {
                return createDestinationFromPortal(destName, targetPortal);
            }

            // Target portal not found
            return null;
        }

        // 3. Fallback: destination lookup
        Destination dest = (owner != null) ? DestinationManager.getDestination(destName, owner)
                : DestinationManager.getDestination(destName);

        // If no destination matches, try a portal with that key
        if (dest == null) {
            // Here too the destination name is used as a full key.
            Portal targetPortal = PortalManager.getPortal(destName);
            if (targetPortal != null) {
                dest = createDestinationFromPortal(destName, targetPortal);
            }
        }

        return dest;
    }

    public static boolean teleportPlayer(class_3222 player, Portal portal) {
        // Check portal-specific cooldown (convert seconds to ms) or default 3000ms
        long cooldownMs = portal.getCooldownSeconds() > 0 ? portal.getCooldownSeconds() * 1000L : 3000L;

        // Example: cooldownSeconds 5 gives 5000 ms; 0 or a negative value falls back to 3000 ms.
        if (PlayerDataManager.isOnCooldown(player.method_5667(), cooldownMs)) {
            long remaining = PlayerDataManager.getRemainingCooldown(player.method_5667(), cooldownMs);
            // Remaining milliseconds are shown in seconds, e.g. 1250 ms becomes 1.25s.
            player.method_7353(class_2561.method_43470("§cTeleport on cooldown! Wait " + (remaining / 1000.0) + "s"), true);
            return false;
        }

        Destination destination = resolveDestination(portal);
        if (destination == null) {
            // Show the destination name without its owner prefix
            String displayDest = portal.getDestinationName();
            if (displayDest != null && displayDest.contains(":")) {
                // Example: "uuid:home" shows "home"; only the text up to the first colon is
                // dropped.
                displayDest = displayDest.substring(displayDest.indexOf(':') + 1);
            }
            player.method_7353(class_2561.method_43470("§cDestination or Portal '" + displayDest + "' not found!"), true);

            // Set cooldown on failure too, to prevent a message spam loop
            PlayerDataManager.setTeleportCooldown(player.method_5667());
            return false;
        }

        // The same cooldown is recorded below on every failure path, so a player standing in a
        // broken portal is not retried each tick.
        class_3218 targetWorld = getWorldFromIdentifier(player.method_5682(), destination.getDimension());
        if (targetWorld == null) {
            player.method_7353(class_2561.method_43470("§cInvalid destination dimension!"), false);
            PlayerDataManager.setTeleportCooldown(player.method_5667());
            return false;
        }

        // Spawn particle effects at source
        spawnTeleportParticles(player.method_51469(), player.method_19538());
        // Source effects run before the move, so they use the player's old world and position.
        playTeleportSound(player.method_51469(), player.method_19538());

        // Players arrive with zero velocity
        class_243 destPos = destination.getPosition();
        // Yaw and pitch come from the destination; portal-derived destinations always have pitch
        // 0.
        class_5454 target = new class_5454(
                targetWorld,
                destPos,
                class_243.field_1353,
                destination.getYaw(),
                destination.getPitch(),
                class_5454.field_52245);

        // Send Overlay Packet if crossing dimensions
        if (targetWorld != player.method_51469()) {
            // Worlds are compared by reference, and the packet is sent before the player is moved.
            ServerPlayNetworking.send(player,
                    new ModPackets.PortalOverlayPayload(portal.getColorInt()));
        }

        // The cooldown and auth steps below run only after this call returns.
        player.method_5731(target);

        // Spawn particles at destination
        spawnTeleportParticles(targetWorld, destPos);
        playTeleportSound(targetWorld, destPos);

        player.method_6092(new class_1293(
                class_1294.field_5907, 60, 4, false, false));

        // Track global teleport cooldown
        PlayerDataManager.setTeleportCooldown(player.method_5667());

        // Auto-Auth if Linking to a Protected Portal
        if (portal.getType() == PortalType.LINK &&
                portal.getDestinationName() != null &&
                !portal.getDestinationName().isEmpty()) {

            // The destination name is looked up again as a key; a private target grants a session
            // for the key rebuilt from its owner and name.
            Portal destPortal = PortalManager.getPortal(portal.getDestinationName());
            if (destPortal != null && destPortal.isPrivate()) {
                String destKey = PortalManager.makeKey(destPortal.getOwner(), destPortal.getName());
                AuthManager.grantSession(player, destKey);
            }
        }

        player.method_7353(class_2561.method_43470("§aTeleported to " + destination.getName() + "!"), true);
        EasyPortal.LOGGER.info("Player {} teleported through portal {} to destination {}",
                player.method_5477().getString(), portal.getName(), destination.getName());

        return true;
    }

    /**
     * Any exception from parsing or lookup is logged and turned into null, so callers treat a bad
     * dimension string the same as an unknown world.
     */
    private static class_3218 getWorldFromIdentifier(MinecraftServer server, String dimensionId) {
        try {
            class_2960 identifier = class_2960.method_60654(dimensionId);
            class_5321<class_1937> worldKey = class_5321
                    .method_29179(
                            class_7924.field_41223, identifier);
            return server.method_3847(worldKey);
        } catch (Exception e) {
            EasyPortal.LOGGER.error("Failed to get world for dimension: {}", dimensionId, e);
            return null;
        }
    }

    /**
     * Spawn particle effects around teleport location
     */
    private static void spawnTeleportParticles(class_3218 world, class_243 pos) {
        // Spawn particles scattered around the position
        for (int i = 0; i < 50; i++) {
            // For a random value r in [0,1), X and Z offsets fall in [-1,1) and Y in [0,2), a
            // two-block cube centered horizontally on pos.
            double offsetX = (world.field_9229.method_43058() - 0.5) * 2.0;
            double offsetY = world.field_9229.method_43058() * 2.0;
            double offsetZ = (world.field_9229.method_43058() - 0.5) * 2.0;

            world.method_14199(
                    class_2398.field_11214,
                    pos.field_1352 + offsetX,
                    pos.field_1351 + offsetY,
                    pos.field_1350 + offsetZ,
                    1,
                    0, 0, 0,
                    0.1);
        }
    }

    /**
     * Play teleport sound
     */
    private static void playTeleportSound(class_3218 world, class_243 pos) {
        // Vanilla enderman teleport sound
        world.method_43128(
                null,
                pos.field_1352, pos.field_1351, pos.field_1350,
                class_3417.field_14879,
                class_3419.field_15248,
                1.0f,
                1.0f);
    }

    /**
     * Helper to create a temporary Destination from a Portal (Soft Link)
     */
    private static Destination createDestinationFromPortal(String name, Portal targetPortal) {
        class_2338 min = targetPortal.getMinPos();
        class_2338 max = targetPortal.getMaxPos();

        // Center X, Bottom Y, Center Z
        double x = (min.method_10263() + max.method_10263()) / 2.0 + 0.5;
        // Foot level is the bottom of the bounds, matching the destination that createPortal
        // registers.
        double y = min.method_10264();
        double z = (min.method_10260() + max.method_10260()) / 2.0 + 0.5;

        // Orientation logic
        int xSize = max.method_10263() - min.method_10263();
        int zSize = max.method_10260() - min.method_10260();
        float yaw = (xSize > zSize) ? 0 : 90;

        // Uses the constructor without an owner, and the result is not registered with
        // DestinationManager.
        return new Destination(
                name,
                new class_243(x, y, z),
                targetPortal.getDimension(),
                yaw,
                0);
    }

    /**
     * Generic Entity Teleport
     */
    public static boolean teleportEntity(class_1297 entity, Portal portal) {
        // Players return false here so they only go through teleportPlayer and its cooldown.
        if (entity instanceof class_3222)
            return false; // Managed by teleportPlayer

        // No cooldown applies, so an entity can be sent again as soon as this is called again.
        Destination destination = resolveDestination(portal);
        if (destination == null)
            return false;

        var world = entity.method_37908();
        // Entities in a non-server world are not moved.
        if (world instanceof class_3218 serverWorld) {
            class_3218 targetWorld = getWorldFromIdentifier(serverWorld.method_8503(), destination.getDimension());
            if (targetWorld == null)
                return false;

            spawnTeleportParticles(serverWorld, entity.method_19538());
            playTeleportSound(serverWorld, entity.method_19538());

            class_243 destPos = destination.getPosition();
            // Entities keep their velocity
            class_5454 target = new class_5454(
                    targetWorld,
                    destPos,
                    entity.method_18798(),
                    destination.getYaw(),
                    destination.getPitch(),
                    class_5454.field_52245);

            // Unlike teleportPlayer, no overlay packet or status effect is sent.
            entity.method_5731(target);

            spawnTeleportParticles(targetWorld, destPos);
            playTeleportSound(targetWorld, destPos);

            EasyPortal.LOGGER.info("Entity {} teleported through portal {} to destination {}",
                    entity.method_5864().method_5897().getString(), portal.getName(), destination.getName());
            return true;
        }

        return false;
    }

}
