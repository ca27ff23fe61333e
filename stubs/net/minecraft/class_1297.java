// Stand-in for Minecraft's Entity (intermediary class_1297): uuid, position, look, velocity, world and teleporting.
package net.minecraft;

import java.util.UUID;
import net.minecraft.server.MinecraftServer;

public class class_1297 {
    private static int nextId = 0;

    private final class_1299 type;
    private final int id = ++nextId;
    protected UUID uuid = UUID.randomUUID();
    class_1937 world;
    private class_243 pos = class_243.field_1353;
    private class_243 velocity = class_243.field_1353;
    private float yaw;
    private float pitch;

    public class_1297(class_1299 type, class_1937 world) {
        this.type = type;
        this.world = world;
    }

    public UUID method_5667() { return uuid; }
    public int method_5628() { return id; }
    public class_1299 method_5864() { return type; }
    public class_2561 method_5477() { return type.method_5897(); }
    public class_1937 method_37908() { return world; }
    public MinecraftServer method_5682() { return method_37908().method_8503(); }
    /**
     * Always false here; in Minecraft it turns true once the entity is removed.
     */
    public boolean method_31481() { return false; }
    public class_243 method_19538() { return pos; }
    public class_243 method_18798() { return velocity; }
    public float method_36454() { return yaw; }
    public float method_36455() { return pitch; }
    /**
     * Fixed at 0 here, unlike Minecraft, which takes eye height from the entity's size.
     */
    public double method_5751() { return 0; }

    public class_2338 method_24515() {
        return class_2338.method_49638(method_19538());
    }

    public double method_5707(class_243 point) {
        return Math.pow(point.field_1352 - pos.field_1352, 2) + Math.pow(point.field_1351 - pos.field_1351, 2) + Math.pow(point.field_1350 - pos.field_1350, 2);
    }

    public void method_5814(double x, double y, double z) {
        pos = new class_243(x, y, z);
    }

    public class_2350 method_5735() {
        return class_2350.method_10150(method_36454());
    }

    public class_243 method_5836(float tickDelta) {
        return method_19538().method_1031(0, method_5751(), 0);
    }

    /** The unit vector the entity looks along. */
    public class_243 method_5828(float tickDelta) {
        double yawRad = Math.toRadians(method_36454());
        double pitchRad = Math.toRadians(method_36455());
        return new class_243(-Math.sin(yawRad) * Math.cos(pitchRad), -Math.sin(pitchRad), Math.cos(yawRad) * Math.cos(pitchRad));
    }

    /** Moves to the target's position, look and velocity, changing world when it is another one. */
    public class_1297 method_5731(class_5454 target) {
        // Minecraft moves a non-player to another world as a new entity; here the same one always
        // moves.
        if (target.world() != world) {
            if (world instanceof class_3218 from) from.entities.remove(this);
            target.world().entities.add(this);
            world = target.world();
        }
        pos = target.pos();
        velocity = target.velocity();
        yaw = target.yaw();
        pitch = target.pitch();
        target.postDimensionTransition().onTransition(this);
        return this;
    }
}
