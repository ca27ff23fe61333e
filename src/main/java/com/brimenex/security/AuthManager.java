/*
 * Tracks, per player UUID, which private portals each player has unlocked and a tick-based
 * cooldown between authentication attempts. canAccess lets through public portals, the owner and
 * holders of the admin permission, and otherwise looks up the player's session set, which
 * authenticate or grantSession fill. Sessions last until clearSession or disconnect. Cooldowns
 * only run down if tickCooldowns is called every tick.
 */
package com.brimenex.security;

import com.brimenex.portal.Portal;
import com.brimenex.portal.PortalManager;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.lucko.fabric.api.permissions.v0.Permissions;

import net.minecraft.class_3222;

public class AuthManager {
    // Map of Player UUID -> Set of authenticated portal keys
    private static final Map<UUID, Set<String>> activeSessions = new ConcurrentHashMap<>();

    // Map of Player UUID -> remaining ticks until next auth attempt allowed
    private static final Map<UUID, Integer> authCooldowns = new ConcurrentHashMap<>();

    public static void setAuthCooldown(class_3222 player, int ticks) {
        authCooldowns.put(player.method_5667(), ticks);
    }

    public static boolean hasAuthCooldown(class_3222 player) {
        return authCooldowns.getOrDefault(player.method_5667(), 0) > 0;
    }

    public static void clearAuthCooldown(class_3222 player) {
        authCooldowns.remove(player.method_5667());
    }

    /**
     * Each call lowers every entry by one, and an entry already at zero is removed on the next
     * call. For example, 2 becomes 1, then 0, then the entry is removed, while hasAuthCooldown
     * already reports false at 0.
     */
    public static void tickCooldowns() {
        // Decrement all active cooldowns
        for (UUID uuid : authCooldowns.keySet()) {
            authCooldowns.compute(uuid, (k, v) -> {
                if (v == null) return null;
                if (v <= 0) return null; // expire
                return v - 1;
            });
        }
    }

    public static boolean canAccess(class_3222 player, Portal portal) {
        if (!portal.isPrivate()) return true;

        // Owner always has access
        if (portal.getOwner() != null && portal.getOwner().equals(player.method_5667())) return true;

        // Operators / Admins always have access
        if (Permissions.check(player, "easyportal.admin", 2)) return true;

        // Check session
        Set<String> sessions = activeSessions.get(player.method_5667());
        // The key is built as in authenticate, so a session stored there matches here.
        String portalKey = PortalManager.makeKey(portal.getOwner(), portal.getName());
        return sessions != null && sessions.contains(portalKey);
    }

    public static boolean authenticate(class_3222 player, Portal portal, String password) {
        if (portal.getPassword().equals(password)) {
            String portalKey = PortalManager.makeKey(portal.getOwner(), portal.getName());
            activeSessions.computeIfAbsent(player.method_5667(), k -> new HashSet<>()).add(portalKey);
            return true;
        }
        return false;
    }

    public static void grantSession(class_3222 player, String portalKey) {
        // No password is checked here, so callers must pass a key built with
        // PortalManager.makeKey.
        activeSessions.computeIfAbsent(player.method_5667(), k -> new HashSet<>()).add(portalKey);
    }

    public static void clearSession(UUID playerUuid) {
        activeSessions.remove(playerUuid);
    }

    public static void onPlayerDisconnect(UUID playerUuid) {
        // All of the player's sessions are dropped, so they must authenticate again after
        // rejoining. Cooldowns are left in place.
        clearSession(playerUuid);
    }
}
