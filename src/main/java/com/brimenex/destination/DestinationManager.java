package com.brimenex.destination;

import com.brimenex.EasyPortal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.class_2487;
import net.minecraft.class_2499;

/**
 * Manages all destinations/waypoints per player
 * Each player can have their own destinations
 * "global" is used for destinations without an owner
 *
 * Destination sources:
 * - DEST: Created via /easyportal setDest (manual, player destinations)
 * - PORTAL: Portal destinations
 */
public class DestinationManager {
    // Key format: "playerUUID:sourceType:name" or "global:sourceType:name"
    private static final Map<String, Destination> destinations = new HashMap<>();

    /**
     * Example: owner null, name "Home", manual source gives "global:dest:home". The null-type
     * default matches Destination's fallback, so add and remove build the same key.
     */
    private static String makeKey(UUID owner, String name, String sourceType) {
        String ownerPart = (owner != null) ? owner.toString() : "global";
        String typePart = (sourceType != null) ? sourceType : Destination.SOURCE_PORTAL;
        return ownerPart + ":" + typePart + ":" + name.toLowerCase();
    }

    /**
     * Legacy key format (without sourceType)
     */
    private static String makeLegacyKey(UUID owner, String name) {
        String ownerPart = (owner != null) ? owner.toString() : "global";
        return ownerPart + ":" + name.toLowerCase();
    }

    public static void addDestination(Destination destination) {
        String key = makeKey(destination.getOwner(), destination.getName(), destination.getSourceType());
        // put silently replaces any entry with the same key, so callers must check for duplicates
        // first, as setDest does.
        destinations.put(key, destination);
        EasyPortal.LOGGER.info("Added destination: {} (key: {}, type: {})", destination.getName(), key, destination.getSourceType());
    }

    public static boolean removeDestination(String name, UUID owner, String sourceType) {
        String key = makeKey(owner, name, sourceType);
        Destination removed = destinations.remove(key);
        if (removed != null) {
            EasyPortal.LOGGER.info("Removed destination: {} (type: {})", name, sourceType);
            return true;
        }
        return false;
    }

    /**
     * Remove the portal destination with the given name for the owner
     */
    public static boolean removeDestination(String name, UUID owner) {
        // This form removes only portal destinations, never manual ones.
        return removeDestination(name, owner, Destination.SOURCE_PORTAL);
    }

    /**
     * Get destination by name for a specific player (prioritizes manual destinations)
     */
    public static Destination getDestination(String name, UUID owner) {
        // First try manual destinations
        String manualKey = makeKey(owner, name, Destination.SOURCE_MANUAL);
        // Precedence: own manual, own portal, global manual, global portal. The first hit wins.
        if (destinations.containsKey(manualKey)) {
            return destinations.get(manualKey);
        }
        // Then try portal destinations
        String portalKey = makeKey(owner, name, Destination.SOURCE_PORTAL);
        if (destinations.containsKey(portalKey)) {
            return destinations.get(portalKey);
        }
        // Then try global manual
        String globalManualKey = makeKey(null, name, Destination.SOURCE_MANUAL);
        if (destinations.containsKey(globalManualKey)) {
            return destinations.get(globalManualKey);
        }
        // Finally try global portal
        String globalPortalKey = makeKey(null, name, Destination.SOURCE_PORTAL);
        return destinations.get(globalPortalKey);
    }

    /**
     * Get destination by name (searches all sources and owners)
     */
    public static Destination getDestination(String name) {
        // Search all keys that end with ":name"
        String nameLower = name.toLowerCase();
        // HashMap order is unspecified. When the same name exists under several owners or types,
        // which one is returned is not fixed.
        for (Map.Entry<String, Destination> entry : destinations.entrySet()) {
            if (entry.getKey().endsWith(":" + nameLower)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Check if destination exists for a specific player and source type
     */
    public static boolean exists(String name, UUID owner, String sourceType) {
        String key = makeKey(owner, name, sourceType);
        return destinations.containsKey(key);
    }

    /**
     * Check if destination exists for a player (any source type)
     */
    public static boolean exists(String name, UUID owner) {
        // Checks only this owner's keys, not global ones, unlike getDestination(name, owner).
        return exists(name, owner, Destination.SOURCE_PORTAL) ||
               exists(name, owner, Destination.SOURCE_MANUAL);
    }

    /**
     * Check if manual destination exists for a player
     */
    public static boolean existsManual(String name, UUID owner) {
        return exists(name, owner, Destination.SOURCE_MANUAL);
    }

    /**
     * Check if destination exists (any player, any source)
     */
    public static boolean exists(String name) {
        String nameLower = name.toLowerCase();
        for (String key : destinations.keySet()) {
            if (key.endsWith(":" + nameLower)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get all destination names (globally)
     */
    public static Set<String> getAllDestinationNames() {
        Set<String> names = new HashSet<>();
        for (Destination d : destinations.values()) {
            // Names are collected as stored, so "Home" and "home" under different owners both
            // appear. The set drops only exact repeats.
            names.add(d.getName());
        }
        return names;
    }

    /**
     * Get all destinations
     */
    public static Collection<Destination> getAllDestinations() {
        // Returns the map's own values view, so changes to the map show through it.
        return destinations.values();
    }

    /**
     * Get all destinations for a specific player (their own + global)
     */
    public static Collection<Destination> getDestinationsForPlayer(UUID owner) {
        List<Destination> result = new ArrayList<>();
        // owner must not be null, or toString throws. Global destinations of every source type are
        // included.
        String ownerPrefix = owner.toString() + ":";
        for (Map.Entry<String, Destination> entry : destinations.entrySet()) {
            String key = entry.getKey();
            if (key.startsWith(ownerPrefix) || key.startsWith("global:")) {
                result.add(entry.getValue());
            }
        }
        return result;
    }

    /**
     * Get only manual destinations for a player
     */
    public static Collection<Destination> getManualDestinationsForPlayer(UUID owner) {
        List<Destination> result = new ArrayList<>();
        for (Destination d : destinations.values()) {
            // && binds tighter than ||, so this reads as manual and (owned by this player or
            // ownerless).
            if (d.isManual() && (d.getOwner() != null && d.getOwner().equals(owner) || d.getOwner() == null)) {
                result.add(d);
            }
        }
        return result;
    }

    /**
     * Get all destinations for a specific owner
     */
    public static Collection<Destination> getDestinationsByOwner(UUID owner) {
        // A null owner yields an empty list, not the global destinations.
        if (owner == null) {
            return Collections.emptyList();
        }
        return destinations.values().stream()
                .filter(d -> owner.equals(d.getOwner()))
                .collect(Collectors.toList());
    }

    /**
     * Clear all destinations
     */
    public static void clear() {
        destinations.clear();
    }

    /**
     * Serialize to NBT
     */
    public static class_2487 toNbt() {
        class_2487 nbt = new class_2487();
        class_2499 list = new class_2499();

        for (Destination destination : destinations.values()) {
            list.add(destination.toNbt());
        }

        nbt.method_10566("destinations", list);
        return nbt;
    }

    /**
     * Deserialize from NBT
     */
    public static void fromNbt(class_2487 nbt) {
        // Clearing first makes a load replace rather than merge. Entries whose rebuilt keys
        // collide keep the last one read.
        clear();

        class_2499 list = nbt.method_10554("destinations", 10); // 10 = compound tag type
        for (int i = 0; i < list.size(); i++) {
            class_2487 destNbt = list.method_10602(i);
            Destination destination = Destination.fromNbt(destNbt);
            // The key is rebuilt from the fields rather than stored, so saves hold no key strings.
            String key = makeKey(destination.getOwner(), destination.getName(), destination.getSourceType());
            destinations.put(key, destination);
        }

        EasyPortal.LOGGER.info("Loaded {} destinations", destinations.size());
    }
}
