/*
 * Drives portal use and upkeep from the server's end-of-tick event. Each tick every online player
 * inside a portal is teleported or, when access is refused, sent a packet that opens the auth
 * screen, throttled by an auth cooldown. Every 10 ticks non-player entities are moved by portals
 * that allow them, tracked in a static per-entity-id cooldown map. Every 100 ticks, if frame
 * validation is on in config, portals whose frames fail are gathered and then deleted after the
 * scan.
 */
package com.brimenex.event;

import com.brimenex.config.EasyPortalConfig;
import com.brimenex.networking.ModPackets;
import com.brimenex.portal.Portal;
import com.brimenex.portal.PortalManager;
import com.brimenex.portal.PortalTeleporter;
import com.brimenex.portal.PortalValidator;
import com.brimenex.security.AuthManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

public class PortalTicker {
    private static int tickCounter = 0;
    private static final int INTEGRITY_CHECK_INTERVAL = 100; // Check every 100 ticks (5 seconds)
    private static int entityCheckCounter = 0;
    private static final int ENTITY_CHECK_INTERVAL = 10; // Check entities every 10 ticks (0.5s)
    /**
     * Remaining cooldown in ticks per entity id, reduced by ENTITY_CHECK_INTERVAL once per entity
     * pass rather than per tick: a stored 40 reads 30, 20, 10, then 0 on the fourth pass, 40 ticks
     * later, when the entity may teleport again.
     */
    private static final Map<Integer, Integer> entityTpCooldowns = new HashMap<>();

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            for (class_3222 player : server.method_3760().method_14571()) {
                checkPlayerInPortal(player);
            }

            AuthManager.tickCooldowns();

            // Entity teleportation check
            entityCheckCounter++;
            // The counter runs 1 to 10 and is reset before the call, so entity checks fire on
            // ticks 10, 20, 30 and so on after registration.
            if (entityCheckCounter >= ENTITY_CHECK_INTERVAL) {
                entityCheckCounter = 0;
                checkEntitiesInPortals(server);
            }

            // Periodic portal integrity check
            tickCounter++;
            if (tickCounter >= INTEGRITY_CHECK_INTERVAL) {
                tickCounter = 0;
                checkPortalIntegrity(server);
            }
        });
    }

    /**
     * Inside a portal with access, the player goes to PortalTeleporter; without access, the auth
     * screen is requested at most once per 40-tick cooldown. Standing outside every portal clears
     * that cooldown, so stepping back in reopens the screen at once.
     */
    private static void checkPlayerInPortal(class_3222 player) {
        class_2338 playerPos = player.method_24515();
        // Dimension as the world key's identifier string, the same form checkPortalIntegrity
        // parses back from Portal.getDimension().
        String dimension = player.method_37908().method_27983().method_29177().toString();

        Portal portal = PortalManager.getPortalAt(playerPos, dimension);

        if (portal != null) {
            if (AuthManager.canAccess(player, portal)) {
                // Access granted, teleport
                PortalTeleporter.teleportPlayer(player, portal);
            } else {
                // Access denied, open auth screen if cooldown allows
                if (!AuthManager.hasAuthCooldown(player)) {
                    // The payload carries the owner/name key built by PortalManager.makeKey, the
                    // same key form used to look up and delete portals.
                    ServerPlayNetworking.send(
                            player,
                            new ModPackets.OpenAuthGuiPayload(
                                    PortalManager.makeKey(portal.getOwner(), portal.getName())
                            )
                    );
                    // Set 2 second cooldown (40 ticks)
                    AuthManager.setAuthCooldown(player, 40);
                }
            }
        } else {
            // Player left portal area, clear cooldown
            AuthManager.clearAuthCooldown(player);
        }
    }

    private static void checkEntitiesInPortals(MinecraftServer server) {
        // Check if any portal allows non-players before iterating worlds
        boolean anyAllowNonPlayers = false;
        // Stops at the first portal allowing non-players. If there is none, the method returns
        // before the cooldown map is aged, so existing entries keep their values until such a
        // portal exists again.
        for (Portal portal : PortalManager.getAllPortals()) {
            if (portal.allowsNonPlayers()) {
                anyAllowNonPlayers = true;
                break;
            }
        }
        if (!anyAllowNonPlayers) return;

        // Clean up expired entity cooldowns
        entityTpCooldowns.entrySet().removeIf(e -> e.getValue() <= 0);
        // Ageing runs after the cleanup, so an entry that reaches 0 stays for one more pass, where
        // the check below treats it as expired.
        entityTpCooldowns.replaceAll((id, ticks) -> ticks - ENTITY_CHECK_INTERVAL);

        for (class_3218 world : server.method_3738()) {
            String dimension = world.method_27983().method_29177().toString();

            for (class_1297 entity : world.method_27909()) {
                // Skip players (handled separately)
                if (entity instanceof class_3222) continue;
                // Skip removed entities
                if (entity.method_31481()) continue;
                // Skip entities on cooldown
                int entityId = entity.method_5628();
                if (entityTpCooldowns.containsKey(entityId) && entityTpCooldowns.get(entityId) > 0) continue;

                class_2338 entityPos = entity.method_24515();
                Portal portal = PortalManager.getPortalAt(entityPos, dimension);

                if (portal != null && portal.allowsNonPlayers()) {
                    // The cooldown is set only when teleportEntity reports success; a failed
                    // attempt is retried on the next pass.
                    if (PortalTeleporter.teleportEntity(entity, portal)) {
                        // Set 2 second cooldown (40 ticks) so entity doesn't instantly bounce back
                        entityTpCooldowns.put(entityId, 40);
                    }
                }
            }
        }
    }

    /**
     * Works in two passes: keys of portals whose frames fail PortalValidator are gathered while
     * looping over getAllPortals, and deletion runs only after that loop ends.
     */
    private static void checkPortalIntegrity(MinecraftServer server) {
        if (!EasyPortalConfig.get().validateFrame) return;
        List<String> portalsToRemove = new ArrayList<>();
        for (Portal portal : PortalManager.getAllPortals()) {
            try {
                // Get the world for this portal
                class_2960 dimensionId = class_2960.method_60654(portal.getDimension());
                class_5321<class_1937> worldKey = class_5321.method_29179(class_7924.field_41223, dimensionId);
                class_3218 world = server.method_3847(worldKey);

                // A portal whose world isn't loaded is left alone rather than treated as broken.
                if (world != null && !PortalValidator.isPortalValid(portal, world)) {
                    // Portal frame is broken, mark for removal
                    portalsToRemove.add(PortalManager.makeKey(portal.getOwner(), portal.getName()));
                }
            } catch (Exception e) {
                // Failed to validate, skip
            }
        }

        // Remove broken portals
        for (String portalName : portalsToRemove) {
            Portal portal = PortalManager.getPortal(portalName);
            if (portal != null) {
                try {
                    class_2960 dimensionId = class_2960.method_60654(portal.getDimension());
                    class_5321<class_1937> worldKey = class_5321.method_29179(class_7924.field_41223, dimensionId);
                    class_3218 world = server.method_3847(worldKey);
                    if (world != null) {
                        PortalManager.deletePortal(portalName, world);
                    }
                } catch (Exception e) {
                    // Fall back to the overworld if the portal's world can't be resolved
                    PortalManager.deletePortal(portalName, server.method_30002());
                }
            }
        }
    }
}
