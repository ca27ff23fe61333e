/*
 * Immutable record of one portal: an inclusive block box in a named dimension, a destination name,
 * a colour held as a PortalColor name or a "#RRGGBB" string, a type, an owner, privacy with a
 * password, a cooldown and whether non-players may pass. Every shorter constructor delegates to
 * the full one, which normalises colour, password and cooldown. Edits return new instances through
 * the with* methods, and writeNbt and fromNbt carry every field through an NBT compound, with
 * defaults for absent keys.
 */
package com.brimenex.portal;

import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_2487;

public class Portal {
    /**
     * Used when the colour is null or empty and when the NBT has no "color" key.
     */
    public static final String DEFAULT_COLOR_NAME = "cyan";

    private final String name;
    private final String dimension;
    /**
     * isWithinBounds expects minPos to be at or below maxPos on every axis; the constructor does
     * not reorder them.
     */
    private final class_2338 minPos;
    private final class_2338 maxPos;
    private final String destinationName;
    private final String colorName;
    private final PortalType type;
    /**
     * May be null; writeNbt then omits "owner" and fromNbt reads it back as null.
     */
    private final UUID owner;

    // Security & Cooldown fields
    private final boolean isPrivate;
    private final String password;
    private final int cooldownSeconds;
    private final boolean allowNonPlayers; // false = only players teleport, true = everything teleports

    /**
     * Defaults: cyan, ONEWAY, public, empty password, no cooldown, players only.
     */
    public Portal(String name, String dimension, class_2338 minPos, class_2338 maxPos, String destinationName, UUID owner) {
        this(name, dimension, minPos, maxPos, destinationName, DEFAULT_COLOR_NAME, PortalType.ONEWAY, owner, false, "", 0, false);
    }

    public Portal(String name, String dimension, class_2338 minPos, class_2338 maxPos, String destinationName, String colorName, UUID owner) {
        this(name, dimension, minPos, maxPos, destinationName, colorName, PortalType.ONEWAY, owner, false, "", 0, false);
    }

    public Portal(String name, String dimension, class_2338 minPos, class_2338 maxPos, String destinationName, String colorName, PortalType type, UUID owner) {
        this(name, dimension, minPos, maxPos, destinationName, colorName, type, owner, false, "", 0, false);
    }

    public Portal(String name, String dimension, class_2338 minPos, class_2338 maxPos, String destinationName, String colorName, PortalType type, UUID owner, boolean isPrivate, String password) {
        this(name, dimension, minPos, maxPos, destinationName, colorName, type, owner, isPrivate, password, 0, false);
    }

    public Portal(String name, String dimension, class_2338 minPos, class_2338 maxPos, String destinationName, String colorName, PortalType type, UUID owner, boolean isPrivate, String password, int cooldownSeconds, boolean allowNonPlayers) {
        this.name = name;
        this.dimension = dimension;
        this.minPos = minPos;
        this.maxPos = maxPos;
        this.destinationName = destinationName;
        // Null or empty falls back to cyan; any other string is kept verbatim, even an unknown
        // name, which getPortalColor and getColorInt later resolve to CYAN.
        this.colorName = (colorName != null && !colorName.isEmpty()) ? colorName : DEFAULT_COLOR_NAME;
        this.type = type;
        this.owner = owner;
        this.isPrivate = isPrivate;
        this.password = password != null ? password : "";
        // Negative values are clamped, e.g. -5 becomes 0.
        this.cooldownSeconds = Math.max(0, cooldownSeconds);
        this.allowNonPlayers = allowNonPlayers;
    }

    public String getName() {
        return name;
    }

    public String getDimension() {
        return dimension;
    }

    public class_2338 getMinPos() {
        return minPos;
    }

    public class_2338 getMaxPos() {
        return maxPos;
    }

    public String getDestinationName() {
        return destinationName;
    }

    public String getColorName() {
        return colorName;
    }

    public UUID getOwner() {
        return owner;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public String getPassword() {
        return password;
    }

    public int getCooldownSeconds() {
        return cooldownSeconds;
    }

    public boolean allowsNonPlayers() {
        return allowNonPlayers;
    }

    /**
     * Hex strings snap to the nearest palette entry, e.g. "#FF8000" gives ORANGE; other strings
     * match a palette name ignoring case. A malformed hex value such as "#" or "#zz" and any
     * unknown name give CYAN.
     */
    public PortalColor getPortalColor() {
        if (colorName.startsWith("#")) {
            try {
                int rgb = Integer.parseInt(colorName.substring(1), 16);
                return PortalColor.findClosestColor(rgb);
            } catch (NumberFormatException e) {
                return PortalColor.CYAN;
            }
        }
        PortalColor color = PortalColor.getByName(colorName);
        return color != null ? color : PortalColor.CYAN;
    }

    /**
     * Unlike getPortalColor, a valid hex string returns its exact value, e.g. "#123456" gives
     * 0x123456. An invalid hex string falls through to the name lookup, which no palette name
     * starting with "#" can match, so it yields CYAN's rgb.
     */
    public int getColorInt() {
        if (colorName.startsWith("#")) {
            try {
                return Integer.parseInt(colorName.substring(1), 16);
            } catch (NumberFormatException e) {
                // Fallback
            }
        }
        PortalColor color = PortalColor.getByName(colorName);
        return color != null ? color.getRgb() : PortalColor.CYAN.getRgb();
    }

    /**
     * Inclusive on all three axes: with min (0,64,0) and max (0,66,2), (0,66,2) is inside and
     * (1,65,1) is not.
     */
    public boolean isWithinBounds(class_2338 pos) {
        return pos.method_10263() >= minPos.method_10263() && pos.method_10263() <= maxPos.method_10263() &&
                pos.method_10264() >= minPos.method_10264() && pos.method_10264() <= maxPos.method_10264() &&
                pos.method_10260() >= minPos.method_10260() && pos.method_10260() <= maxPos.method_10260();
    }

    public PortalType getType() {
        return type;
    }

    public class_2487 writeNbt() {
        class_2487 nbt = new class_2487();
        nbt.method_10582("name", name);
        nbt.method_10582("dimension", dimension);
        // Each block position is stored packed into a single long, which fromNbt unpacks.
        nbt.method_10544("minPos", minPos.method_10063());
        nbt.method_10544("maxPos", maxPos.method_10063());
        nbt.method_10582("destination", destinationName);
        nbt.method_10582("color", colorName);
        // Stored by enum constant name, which fromNbt passes to valueOf.
        nbt.method_10582("type", type.name());
        if (owner != null) {
            nbt.method_25927("owner", owner);
        }
        nbt.method_10556("isPrivate", isPrivate);
        // The constructor turns a null password into "", so this key is written for every portal.
        if (password != null) {
            nbt.method_10582("password", password);
        }
        nbt.method_10569("cooldownSeconds", cooldownSeconds);
        nbt.method_10556("allowNonPlayers", allowNonPlayers);
        return nbt;
    }

    /**
     * Optional keys default as in the constructors: cyan colour, ONEWAY type, null owner, empty
     * password, zero cooldown, players only.
     */
    public static Portal fromNbt(class_2487 nbt) {
        String name = nbt.method_10558("name");
        String dimension = nbt.method_10558("dimension");
        class_2338 minPos = class_2338.method_10092(nbt.method_10537("minPos"));
        class_2338 maxPos = class_2338.method_10092(nbt.method_10537("maxPos"));
        String destinationName = nbt.method_10558("destination");
        String colorName = nbt.method_10545("color") ? nbt.method_10558("color") : DEFAULT_COLOR_NAME;

        PortalType type = PortalType.ONEWAY;
        if (nbt.method_10545("type")) {
            try {
                // valueOf is case-sensitive and throws for unknown names, leaving ONEWAY.
                type = PortalType.valueOf(nbt.method_10558("type"));
            } catch (IllegalArgumentException e) {
                // Use default
            }
        }

        UUID owner = null;
        if (nbt.method_10545("owner")) {
            owner = nbt.method_25926("owner");
        }

        boolean isPrivate = nbt.method_10577("isPrivate");
        String password = nbt.method_10545("password") ? nbt.method_10558("password") : "";
        int cooldownSeconds = nbt.method_10545("cooldownSeconds") ? nbt.method_10550("cooldownSeconds") : 0;
        // False unless the key is present and set.
        boolean allowNonPlayers = nbt.method_10545("allowNonPlayers") && nbt.method_10577("allowNonPlayers");

        // Going through the full constructor reapplies normalisation, so a stored negative
        // cooldown loads as 0 and an empty colour as cyan.
        return new Portal(name, dimension, minPos, maxPos, destinationName, colorName, type, owner, isPrivate, password, cooldownSeconds, allowNonPlayers);
    }

    /**
     * Each with* method copies every other field into a new Portal and leaves this one unchanged.
     */
    public Portal withDestination(String newDestination) {
        return new Portal(this.name, this.dimension, this.minPos, this.maxPos, newDestination, this.colorName, this.type, this.owner, this.isPrivate, this.password, this.cooldownSeconds, this.allowNonPlayers);
    }

    /**
     * Passes through the constructor's normalisation, so null or empty resets the colour to cyan.
     */
    public Portal withColor(String newColorName) {
        return new Portal(this.name, this.dimension, this.minPos, this.maxPos, this.destinationName, newColorName, this.type, this.owner, this.isPrivate, this.password, this.cooldownSeconds, this.allowNonPlayers);
    }

    public Portal withType(PortalType newType) {
        return new Portal(this.name, this.dimension, this.minPos, this.maxPos, this.destinationName, this.colorName, newType, this.owner, this.isPrivate, this.password, this.cooldownSeconds, this.allowNonPlayers);
    }

    public Portal withSecurity(boolean newIsPrivate, String newPassword) {
        return new Portal(this.name, this.dimension, this.minPos, this.maxPos, this.destinationName, this.colorName, this.type, this.owner, newIsPrivate, newPassword, this.cooldownSeconds, this.allowNonPlayers);
    }
}
