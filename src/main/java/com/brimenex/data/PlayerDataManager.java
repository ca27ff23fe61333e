package com.brimenex.data;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2338;

/**
 * Manages temporary player data (positions, cooldowns, etc.)
 * This data is NOT persisted to disk - it's lost on server restart
 */
public class PlayerDataManager {

    // Temporary position storage: Player UUID -> BlockPos
    private static final Map<UUID, class_2338> playerPos1 = new HashMap<>();

    /**
     * Both position maps and the cooldown map are keyed by player UUID. Entries stay until
     * clearPositions or clearAll removes them.
     */
    private static final Map<UUID, class_2338> playerPos2 = new HashMap<>();

    private static final Map<UUID, Long> teleportCooldowns = new HashMap<>();

    /**
     * The window used by the one-argument overloads of isOnCooldown and getRemainingCooldown.
     */
    private static final long COOLDOWN_MS = 3000; // 3 seconds

    /**
     * Set player's first position
     */
    public static void setPos1(UUID playerId, class_2338 pos) {
        playerPos1.put(playerId, pos);
    }

    /**
     * Set player's second position
     */
    public static void setPos2(UUID playerId, class_2338 pos) {
        playerPos2.put(playerId, pos);
    }

    /**
     * Get player's first position
     */
    public static class_2338 getPos1(UUID playerId) {
        return playerPos1.get(playerId);
    }

    /**
     * Get player's second position
     */
    public static class_2338 getPos2(UUID playerId) {
        return playerPos2.get(playerId);
    }

    /**
     * Check if player has both positions set
     */
    public static boolean hasPositions(UUID playerId) {
        // Only one position being set still counts as false.
        return playerPos1.containsKey(playerId) && playerPos2.containsKey(playerId);
    }

    /**
     * Clear player's positions
     */
    public static void clearPositions(UUID playerId) {
        playerPos1.remove(playerId);
        playerPos2.remove(playerId);
    }

    /**
     * Clear all player data
     */
    public static void clearAll(UUID playerId) {
        clearPositions(playerId);
        teleportCooldowns.remove(playerId);
    }

    /**
     * Check if player is on teleport cooldown
     */
    public static boolean isOnCooldown(UUID playerId) {
        return isOnCooldown(playerId, COOLDOWN_MS);
    }

    /**
     * Check if player is on teleport cooldown
     */
    public static boolean isOnCooldown(UUID playerId, long cooldownMs) {
        // A player who has never teleported is never on cooldown.
        if (!teleportCooldowns.containsKey(playerId)) {
            return false;
        }

        long lastTeleport = teleportCooldowns.get(playerId);
        // Example: last teleport at 10,000 ms and now 12,500 gives an elapsed 2,500 < 3,000, so
        // true. At exactly 13,000 it is false.
        return System.currentTimeMillis() - lastTeleport < cooldownMs;
    }

    /**
     * Set teleport cooldown for player
     */
    public static void setTeleportCooldown(UUID playerId) {
        teleportCooldowns.put(playerId, System.currentTimeMillis());
    }

    /**
     * Get remaining cooldown time in milliseconds
     */
    public static long getRemainingCooldown(UUID playerId) {
        return getRemainingCooldown(playerId, COOLDOWN_MS);
    }

    /**
     * Get remaining cooldown time in milliseconds
     */
    public static long getRemainingCooldown(UUID playerId, long cooldownMs) {
        if (!teleportCooldowns.containsKey(playerId)) {
            return 0;
        }

        long elapsed = System.currentTimeMillis() - teleportCooldowns.get(playerId);
        long remaining = cooldownMs - elapsed;
        // Clamped so an expired cooldown reports 0. Example: 4,000 ms elapsed gives 3,000 − 4,000
        // = −1,000, which becomes 0.
        return Math.max(0, remaining);
    }
}
