/*
 * Holds one fixed teleport target: a name, an exact position, a dimension string, yaw and pitch,
 * an optional owner, and a source type of "portal" or "dest". All fields are final, and toNbt and
 * fromNbt turn it into a compound tag and back. When the source type is null in the constructor or
 * missing from the tag, it becomes "portal". A null owner means the destination has no owner; the
 * manager's keys use "global" for it.
 */
package com.brimenex.destination;

import java.util.UUID;

import net.minecraft.class_243;
import net.minecraft.class_2487;

/**
 * Represents a teleport destination
 * Can be created automatically with portals or manually with /easyportal setDest
 */
public class Destination {
    // Destination sources
    public static final String SOURCE_PORTAL = "portal";     // Auto-created for portals
    /**
     * Both constants are compared by isManual and isPortalDest and become part of the manager's
     * lookup key, so changing their text changes how existing keys are built.
     */
    public static final String SOURCE_MANUAL = "dest";       // Manually created with /easyportal setDest

    private final String name;
    private final class_243 position;
    private final String dimension;
    private final float yaw;
    private final float pitch;
    /**
     * Null means no owner; toNbt then leaves out the owner key.
     */
    private final UUID owner;
    private final String sourceType; // portal or dest

    /**
     * The shorter constructors both create a portal destination; this one also leaves the owner
     * null.
     */
    public Destination(String name, class_243 position, String dimension, float yaw, float pitch) {
        this(name, position, dimension, yaw, pitch, null, SOURCE_PORTAL);
    }

    public Destination(String name, class_243 position, String dimension, float yaw, float pitch, UUID owner) {
        this(name, position, dimension, yaw, pitch, owner, SOURCE_PORTAL);
    }

    public Destination(String name, class_243 position, String dimension, float yaw, float pitch, UUID owner, String sourceType) {
        this.name = name;
        this.position = position;
        this.dimension = dimension;
        this.yaw = yaw;
        this.pitch = pitch;
        this.owner = owner;
        // A null source type becomes portal; any other string is kept as it is.
        this.sourceType = sourceType != null ? sourceType : SOURCE_PORTAL;
    }

    public String getName() {
        return name;
    }

    public class_243 getPosition() {
        return position;
    }

    public String getDimension() {
        return dimension;
    }

    public float getYaw() {
        return yaw;
    }

    public float getPitch() {
        return pitch;
    }

    public UUID getOwner() {
        return owner;
    }

    public String getSourceType() {
        return sourceType;
    }

    /**
     * Case-sensitive match; a source type that is neither constant makes both this and
     * isPortalDest false.
     */
    public boolean isManual() {
        return SOURCE_MANUAL.equals(sourceType);
    }

    public boolean isPortalDest() {
        return SOURCE_PORTAL.equals(sourceType);
    }

    /**
     * Serialize to NBT
     */
    public class_2487 toNbt() {
        class_2487 nbt = new class_2487();
        nbt.method_10582("name", name);
        // Position is stored as three separate doubles, x, y and z; yaw and pitch are stored as
        // floats.
        nbt.method_10549("x", position.field_1352);
        nbt.method_10549("y", position.field_1351);
        nbt.method_10549("z", position.field_1350);
        nbt.method_10582("dimension", dimension);
        nbt.method_10548("yaw", yaw);
        nbt.method_10548("pitch", pitch);
        // Leaving the key out is how a null owner is recorded, and fromNbt reads its absence back
        // as null.
        if (owner != null) {
            nbt.method_25927("owner", owner);
        }
        nbt.method_10582("sourceType", sourceType);
        return nbt;
    }

    /**
     * Deserialize from NBT
     */
    public static Destination fromNbt(class_2487 nbt) {
        String name = nbt.method_10558("name");
        class_243 position = new class_243(
                nbt.method_10574("x"),
                nbt.method_10574("y"),
                nbt.method_10574("z")
        );
        String dimension = nbt.method_10558("dimension");
        float yaw = nbt.method_10583("yaw");
        float pitch = nbt.method_10583("pitch");
        UUID owner = nbt.method_10545("owner") ? nbt.method_25926("owner") : null;
        // Tags with no sourceType key load as portal destinations, matching the constructor's
        // default.
        String sourceType = nbt.method_10545("sourceType") ? nbt.method_10558("sourceType") : SOURCE_PORTAL;

        return new Destination(name, position, dimension, yaw, pitch, owner, sourceType);
    }
}
